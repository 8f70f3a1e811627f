import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import java.io.DataInput;

public final class CardGame
{
	public static GameScreen		screen;
	public static int				appState			= 0;
	public static int				pendingAppState				= 0;
	public static int				spareCount;
	public static Game_HOYLE3_1P	gameInstance;
	public static int				idleThreshold		= 0;
	public static int				backKeyCode;
	public static int				leftSoftKeyCode;
	public static int				rightSoftKeyCode;
	public static boolean			ignoreNotify;
	private static boolean		 	paintRequested		  		= false;
	public static boolean			loopSuspended;
	public static Display			display;
	public static int				screenHeight;
	public static int				screenWidth;
	public static int				boardY;
	public static int				barLength;
	public static Image				backBuffer			= null;
	public static long				lastFrameTime;
	public static Thread 			gameThread			= null;
	public static Thread 			loopThread;
	public static String			demoType			= null;
	public static String			demoUrl;
	public static char[]			demoMenuText;
	public static char[]			demoText;
	public static char[]			demoConfirmText;
	public static char[]			demoPushText;
	public static char[]			demoUnavailableText;
	public static String			extraUrl;
	public static char[]			extraMenuText;
	public static char[]			extraText;
	public static char[]			extraConfirmText;
	public static boolean			carrierEnabled		= true;
	public static boolean			isDirty				= false;
	public static String			carrierDeviceId;
	public static String			carrierId;
	public static String			fontName;
	public static String			titleText			= "1.0";
	public static boolean			paused2				= false;
	public static int				demoActivationCount	= 3;
	public static int				cursorRow			= 240000;
	public static int				cursorCol			= 0;
	public static boolean			cheatsEnabled			= true;
	public static boolean			useDoubleBuffer		= false;
	public static int				canvasVariance;
	public static String			midletVersion;
	public static int				pageOffset;
	public static int				keyRepeatCount;
	public static int				flagBits;
	public static int				heldKeys;
	private static Command			selectCommand;
	private static Command			backCommand;
	private static int				heldKeyCode;
	private static int				heldKeyTicks;
	public static int				selectPriority;
	public static int				backPriority;
	public static boolean			newGameRequested			= false;
	public static boolean			nextHandRequested	= false;
	public static String 			lastErrorText			= "";
	public static boolean			debugEnabled				= false;
	public static boolean			slowHandset			= false;
	private static int 				defaultLimit = 100;
	public static int 				inputState			= 0;
	public static boolean 			drawThree			= false;
	public static int 				demoStartsLeft			= 1;
	// Tutorials (game kinds 6 and 7): a deal, a script, and a title and a text id for each step.
	// A deal lists card numbers (suit * 13 + rank; spades, hearts, clubs, diamonds; rank 0 =
	// ace) in dealing order: you, the computer, you, ..., then the upcard (Rummy 500: the first
	// discard) and the top of the stock. Script (stepScript, readScriptCard): '\b' shows the
	// next step text at once, '\t' at the next input; a pile number is the Select a step asks
	// for, with the card after it where the pile shows cards (4: discard it, 3: lay it on the
	// new meld, 2: take the upcard or discard, 1: draw, 5: pass the upcard); '\u000b' joins
	// steps under one text; '\n' asks for 9 (knock). The computer's moves come between in the
	// same code (its hand is pile 0); the last character ends the script.
	public static String		 	knockTutorialDeal				= "\u0006\u000e\u0013\u000f\u0020\u0010\u002a\u0021\u002b\u002e\u002c\u0007\u0015\u0004\u0016\u0023\u0026\u0033\u000b\u0018\u0017\u001c";
	public static String			knockTutorialScript			= "\b\u0002\u0004\u0026\u0001\u0000\u0018\u0002\n\t\u0000";
	public static int[] 			knockTutorialTitles		= new int[] {1644101902, 1644101902, 1644101902, 1644101902, 1644101902, 1644101902, 1644101902};
	public static int[] 			knockTutorialTexts  = new int[] {1644101951, 1644101952, 1644101953, 1644101954, 1644101955, 1644101956, 1644101957};
	public static String			meldTutorialDeal					= "\u000f\u0019\u0010\u0026\u0011\u0030\u0012\u0001\u0013\u0004\u002a\u0008\u002b\u0007\u002c\u000e\u002d\u0016\u002e\u001d\u002f\u0024\u000c\u001c\u0025\u0020\u001f\u0014";
	public static String			meldTutorialScript					= "\b\u0001\u0003\u000f\u000b\u0003\u0010\u000b\u0003\u0011\u000b\u0003\u0012\u000b\u0003\u0013\u000b\u0003\u0014\u0004\u000c"
		+ "\u0002\u000c\u0003\u000c\u0003\u0019\u0003\u0026\u0000\u0030"
		+ "\u0002\u0030\u0003\u002a\u000b\u0003\u002b\u000b\u0003\u002c\u000b\u0003\u002d\u000b\u0003\u002e\u000b\u0003\u002f\u000b\u0003\u0030\u0004\u0025\t\u0000";
	public static int[] 			meldTutorialTitles 	  = new int[] {1644101904, 1644101904, 1644101904, 1644101904, 1644101904, 1644101904, 1644101904, 1644101904, 1644101904};
	public static int[] 			meldTutorialTexts    = new int[] {1644101958, 1644101959, 1644101960, 1644101961, 1644101962, 1644101963, 1644101964, 1644101965, 1644101966};
	public static int				pointerX;
	public static int				pointerY;
	public static int				pointerState;
	public static String			statusMessage;
	public static int[]				dealOrder;
	public static int[]				dealTargets;
	public static boolean			redrawPending;
	public static boolean			layoutPending;
	
	public static boolean isLoadingPaused		= false;
	public static char[] digitBuffer = new char[3];
	public static boolean			hintVisible;
	public static boolean			scoreVisible;
	public static int				dealerIndex;
	public static int				playerIndex;
	public static int				turnIndex;
	public static int				trickCount;
	public static int				roundCount;
	public static int				roundLimit;
	public static boolean			roundOver;
	public static int				leadSuit;
	public static int				trumpSuit;
	public static int				winningCard;
	public static int				winningPlayer;
	public static int				bidValue;
	public static int				bidPlayer;
	public static int				passCount;
	public static int				trickWinner;
	public static char[]    		   wrappedText				= new char[2501];
	public static char[]			scoreText;
	public static char[]			roundText;
	public static char[]			bidText;
	public static char[]			trumpText;
	public static char[]   					 blankText = new char[] {' '};
	public static int[]                  rulesLineCounts   = new int[4]; 		  
	public static int				popupX;
	public static int				popupY;
	public static int				popupWidth;
	public static int				popupHeight;
	private static int				popupTimer;
	private static int[]                  entryIds         = new int[8];
	private static Object[]    			   		 entryValues = new Object[8];
	private static int						     sampleCount	  = 0;
	private static int[]                  stageCapacities      = new int[3];
	private static int[]					 		 stageWeights    = new int[3];
	private static int[]					 		 stageProgress      = { 20, 10, 70 };
	private static int[]					 		 loadProgress      = new int[2];
	private static int[]			moveFrom;
	private static int[]			moveTo;
	
	private static int								 pendingTotal  = 0;
	public static boolean			testLocalisation;
	private static int							     queued        = 0;

	
	public static int screenState = 0;
	public static int				meldCount;
	public static int				handIndex;
	public static int				handOffset;
	
	
	public static int 											   pendingScreen								 = 0;
	public static int				dragStartX;
	public static int				dragStartY;
 
	public static char[][]              itemLabels						 = new char[20][50];
	public static int				runsFound;
	public static int				deckCount;
	public static int				discardCount;
	public static int				setsFound;
	public static boolean			deckEmpty;
	public static boolean			discardEmpty;
	public static int[]       		    	itemActions    = new int[20];
	public static int				columnCount;
	public static int				rowCount;
	public static int				selectedColumn;
	public static int[]			  		      screenStack    = new int[20];
	public static int[]								  cursorStack   = new int[20];
	public static int				selectedRow;
	public static boolean			selectionActive;
	public static int				selectedCard;
	public static boolean			cardHeld;
	public static int				heldCard;
	
	private static int													tileCount = 0;
	public static int				animX;
	public static int				animY;
	public static int				animTargetX;
	public static int				animTargetY;
	public static int				animFrame;
	public static int				animFrames;
	public static int				animCard;
	public static int				animSource;
	public static int				animDest;
	public static int				animDelay;
	public static int				animMode;
	public static int[]				playerScores;
	public static int[]				roundScores;
	public static int[]				trickCounts;
	public static int[]				bidValues;
	public static int[]				handCounts;
	public static int[]				handOffsets;
	public static int[]				pileX;
	public static int[]				pileY;
	public static int[]				pileTops;
	public static int[]				pileCounts;
	public static int[]				deckCards;
	public static int[]				discardCards;
	public static int[]				playedCards;
	public static int[]				trickCards;
	public static int[]				cardSuits;
	public static int[]				cardRanks;
	public static int[]				cardValues;
	public static int[]				cardOwners;
	public static int[]				cardX;
	public static int[]				cardY;
	public static boolean[]			playerActive;
	public static int[]				playerTypes;
	public static int[]				playerSeats;
 
	private static boolean[]         timerRunning    = new boolean[5];
	private static int[]							timerRemaining = new int[5];
	private static int[]							timerPeriod    = new int[5];
	public static int				timerCount;
	
	public  static char[] numberBuffer = new char[12];
	public  static char[] formatBuffer = new char[16];
	
	public static char[]   textBuffer= new char[301];
	public static Random			random						= new Random(System.currentTimeMillis());
												
	public static byte[]   sineTable;
	public static int introX;
	public static int introY;
	public static int				messageX;
	public static int				messageY;
	public static int				messageWidth;
	public static int				messageHeight;
	public static int				messageTimer;

	
 
	public static Sprite[] introSprites;
	public static Sprite introSprite;
	public static int introState;
	
	private static int		  fontAscent;
	private static int		  fontLinePitch;
	private static int        fontLeading;
	private static int		  fontSpacing;
	private static int	   	  glyphCount;
	
	private static int[]           sortedChars;
	private static int[]					 		 charIndexes;
	private static short[]			   glyphX;
	private static short[]					 glyphY;
	private static byte[]           glyphWidth;
	private static byte[]           glyphHeight;
	private static byte[]           glyphOffsetX;
	private static byte[]           glyphOffsetY;
	private static byte[]           glyphAdvance;
	private static byte[]					  extraWidth;
	private static byte[]					  extraAdvance;
	public static char[] singleCharBuffer = new char[1];
	public static boolean			messageVisible		= false;
	public static int				menuIndex;
	public static int				menuCount;
	public static boolean			playerTurn;
	public static int				menuX;
	public static int				menuY;
	public static int				menuWidth;
	public static int				menuHeight;
	public static int				menuTop;
	public static int				menuItemHeight;
	public static int				menuVisibleItems;
	public static int				menuScroll;
	public static int				softKeyHeight;
	public static int				titleHeight;
	public static int				lineHeight;
	public static int				textWidth;
	public static boolean			textWrapped;
	public static int				textLines;
	public static int				textTop;
	public static int				textScroll;
	public static int				textMaxScroll;
	public static boolean			soundEnabled		= false;
	public static boolean			vibrationEnabled	= false;
	public static int				volume;
	public static int				knockLimit;
	public static boolean			autoPlay;
	public static boolean			fastDeal;
	public static int				cardWidth;
	public static int				panelLastPage;
	public static int				cardGapX;
	public static int				cardGapY;
	public static int				handX;
	public static int				handY;
	public static int				tableX;
	public static int				tableY;
	public static int				tableWidth;
	public static int				tableHeight;
	public static int				deckX;
	public static int				deckY;
	public static int				discardX;
	public static int				discardY;
	public static boolean			tableDirty;
	public static int				statsGamesPlayed;
	public static int				statsGamesWon;
	public static int				statsGamesLost;
	public static int				statsBestScore;
	public static int				statsStreak;
	public static int				statsBestStreak;
	public static int				statsTotalScore;
	public static int				statsHands;
	public static boolean			statsChanged;
	public static boolean			betPlaced;
	public static int				gameKind;
	public static int				targetScore;
	public static int				betMinimum;
	public static int				betMaximum;
	public static boolean			tutorialActive;
	public static boolean			tutorialShown;
	public static int				tutorialStep;
	public static int				tutorialX;
	public static int				tutorialY;
	public static boolean			tipVisible;
	public static int				shownTips;
	public static int				tipIndex;
	public static long				pauseTime			= 0L;
	public static boolean			timeSuspended		= false;
	public static String			versionText;
	private static String[]			textLinesCache		= null;
	private static int				textLineCount;
	private static Font				smallFont			= Font.getFont(0, 0, 8);
	public static String			inputText			= "";
	public static int				inputLength;
	public static int				inputCursor;
	public static int				inputMode;
	public static boolean			inputActive;
	public static int[]    cellCounters;
	public static int[][]  cellGrid;
	public static byte[][] cardFlags;
	public static int[]    cellLeft;
	public static int      columnStarts[];
	public static int[]				columnEnds;
	public static int[]				columnTops;
	public static int[]				columnHeights;
	public static int[]				columnCounts;
	public static int[]				columnCards;
	public static boolean[] cardTaken;
	public static int[]				scoreX;
	public static int[]				scoreY;
	public static int[]				scoreWidths;
	public static int[]				scoreValues;
	public static int				scoreCount;
	public static int[]				effectX;
	public static int[]				effectY;
	public static int[]				effectDX;
	public static int[]				effectDY;
	public static int[]				effectFrames;
	public static int[]				effectTypes;
	public static int[]				effectCards;
	public static int[]				effectDelays;
	public static int[]				effectStates;
	public static boolean			effectsActive;
	public static boolean ignoreCaseFlag;
	public static boolean			keyLocked;
	public static int				keyPressed;
	public static int				keyReleased;
	public static int				keyHeld;
	public static int				keyRepeatDelay;
	public static int				pointerPressX;
	public static int				pointerPressY;
	public static int				pointerReleaseX;
	public static int				pointerReleaseY;
	public static int				highlightIndex;
	
	public static int									targetHighlightX = -1;
	public static int									targetHighlightY = -1;
	public static int				highlightTimer;
	public static boolean			highlightVisible;
	
	public  static int gameMode;
	public static int				gameVariant;
	public static int				gameOptions;
	
	public static int timer;
	public static int				frameCount;
	public static int[]				frameTimes;
	public static int				elapsedTime;
	public static int				totalTime;
	public static int				idleTime			= 0;
	public static boolean			idleState			= false;
	public static int[]				idleKeys;
	public static int				movesLeft;
	public static int checkKey0 = 60565;
	public static int checkKey1 = 56639;
	public static int checkKey2 = 53923;
	public static int checkKey3 = 37593;
	public static int checkKey4 = 39147;
	public static int checkKey5 = 42221;
	public static int checkKey6 = 27031;
	public static int checkKey7 = 9911;

 
	static 
	{
		String[] stateNames = {"NONE", "MENU", "GAME", "EXIT"};
	}
	
	public static GameScreen createCanvas()  
	{
		if(checkKey4 != SplashCanvas.table[4]) return null;
		 screen = new GameScreen();
		 display = Display.getDisplay(gameInstance);
		 loopSuspended = true;
		 readAppProperties();
		 createCommands();
		 setCanvasSize(screen.getWidth(), screen.getHeight() + canvasVariance);
		 CardTable.loadAssets();
		return screen;
	} 
	private static void requestAppState(int state)
	{if(checkKey1 != SplashCanvas.table[1]) return;
 	 
		if(state == 2)
		{
			setSoftKeys(0);			 
		}			 
		pendingAppState = state;	
		return;
	}
	
	public static void setCanvasSize(int width, int height)
	{
		if(checkKey3 != SplashCanvas.table[3]) return;
		 
		if(useDoubleBuffer)
		{			  
			if(height != screenHeight  ||  width != screenWidth)
		   {				 
			   backBuffer = Image.createImage(width, height);
		   }
		}	 
		screenWidth = width; 
		screenHeight = height;		 
		barLength = screenWidth  /2 ;
		boardY = screenHeight / 2;
	} //End of setCanvasSize
	
	private static void startGameThread()
	{	if(checkKey0 != SplashCanvas.table[0]) return;
 
	  lastFrameTime = System.currentTimeMillis();
	  gameThread = new Thread(screen);
	  gameThread.start();
	}//end of startGameThread
  
	private static void createCommands(){if(checkKey5 != SplashCanvas.table[5]) return;
	  if(GameScreen.softKeysReversed)
	  {
		 selectPriority = 2;
		 backPriority = 1;
	  }
	  else
	  {
		 selectPriority = 1;
		 backPriority = 2;
	  }
      selectCommand	  = new Command("+",          Command.SCREEN,   selectPriority);			
      backCommand   = new Command("-",        Command.SCREEN,   backPriority				 );
	}//End of createCommands()
  
	private static String getStringProperty(String key)
	{if(checkKey4 != SplashCanvas.table[4]) return null;
 
	  String appProperty;
	  if((appProperty = gameInstance.getAppProperty(key)) != null)
	  {
		  appProperty = appProperty.trim();
	  }
	return appProperty;
	}//end of getStringProperty
	
	private static boolean getBooleanProperty(String key) 
	{if(checkKey1 != SplashCanvas.table[1]) return false;
 
	 String value;
	 if(((value = getStringProperty(key)) != null)   &&   value.toLowerCase().equals("true"))   
	 {
		 return true;
	  }   
	 return false;
	 } //end of getBooleanProperty
    
    private static int getIntProperty(String key, int defaultValue)
    {if(checkKey5 != SplashCanvas.table[5]) return 0;
 
      String value;
	  if((value = getStringProperty(key))  ==  null)
	  {
	    return defaultValue;
	  }

	  try
	  {
		return Integer.parseInt(value);
	  }
	  catch (Exception e)
	  {
		return defaultValue;
	  }
	}//end of getIntProperty
    
    private static char[] getCharArrayProperty(String value)
    {if(checkKey2 != SplashCanvas.table[2]) return null;
 
     if(value == null  ||  value.length() <= 0)
	 {
		 return null;
     }
     return value.toCharArray(); 
    }//End of getCharArrayProperty() 
  
  private static void readAppProperties()
  {
     if(checkKey2 != SplashCanvas.table[2]) return;
    
	 midletVersion = getStringProperty("MIDlet-Version");
	 if(midletVersion == null)
	    midletVersion = "0.0.0";
	
	 GameScreen.setSoftKeysReversed(getBooleanProperty("Glu-Softkey-Reverse"));

	 demoType = getStringProperty("Glu-Demo-Type");
	 if(demoType  !=  null  &&  !demoType.equals("push")  &&  !demoType.equals(""))
     {
        demoType = null;
     }
     //Demo properties are read only when a demo type is set
     if(demoType != null)
     {   	
     demoUrl = getStringProperty("Glu-Demo-URL");					  
     //Demo specific text
 
	 demoText = getCharArrayProperty(getStringProperty("Glu-Demo-Text"));
					
	 demoUnavailableText = getCharArrayProperty(getStringProperty("Glu-Demo-Feature-Not_Available"));					
					 
	 demoConfirmText = getCharArrayProperty(getStringProperty("Glu-Demo-Confirm"));

     demoMenuText = getCharArrayProperty(getStringProperty("Glu-Demo-Menu"));
					  
	 demoPushText = getCharArrayProperty(getStringProperty("Glu-Demo-Push-Text"));					 				
				 				 
	 //Demo specific required parameters
 
	 demoTimeLimit = getIntProperty("Glu-Demo-Time-Limit", 240000);
					  
	 demoActivationCount = getIntProperty("Glu-Demo-Activation-Count", 3);


	 demoLevelLimit = getIntProperty("Glu-Demo-Level-Limit", 1);
    }	
    canvasVariance = getIntProperty("Glu-Canvas-Variance", 0);
   
    String value;
    if((value = getStringProperty("Glu-Extra-Type")) != null)
    {
      if(value.equals("push"))
   	   extraUrl  = getStringProperty("Glu-Extra-URL");
      extraMenuText = getCharArrayProperty(getStringProperty("Glu-Extra-Menu"));	  
      extraText = getCharArrayProperty(getStringProperty("Glu-Extra-Text"));
      extraConfirmText = getCharArrayProperty(getStringProperty("Glu-Extra-Confirm"));
    }     					 				 				 			 				 				 					 				
    useDoubleBuffer = getBooleanProperty("Glu-Use-Double-Buffer");				
    cheatsEnabled = getBooleanProperty("Glu-Cheats-Enable");			
    testLocalisation = getBooleanProperty("Glu-Test-Localisation");				
    idleThreshold = getIntProperty("Glu-Idle-Threshold", 0);				
    ignoreNotify = getBooleanProperty("Glu-Ignore-Notify");
	backKeyCode = getIntProperty("Glu-Back-Key-Code", -8);
	leftSoftKeyCode = getIntProperty("Glu-Left-Key-Code", -6);
	rightSoftKeyCode = getIntProperty("Glu-Right-Key-Code", -7);
	carrierEnabled = getBooleanProperty("Glu-Mrc-Enable");
	if (carrierEnabled)
	{
	  carrierDeviceId = getStringProperty("CarrierDeviceId");
	  carrierId = getStringProperty("CarrierId");
	  fontName = getStringProperty("MRC-Server");	
    }
   	debugEnabled = getBooleanProperty("Glu-Debug-Enable");			
   	getBooleanProperty("Glu-Add-Commands-Disable");					
   	slowHandset = getBooleanProperty("Glu-Slow-Handset");				
   	pageOffset = getIntProperty("Glu-Mrc-Game-Id", 0);				
   	getBooleanProperty("Glu-Create-Player-Every-Time"); 	  		  			  			
  }//End of readAppProperties
  
  //Resets save data	
  private static void resetSaveData()
  {
	  if(checkKey7 != SplashCanvas.table[7]) return;
 
	  CardTable.designInUse = 0;
	  resetScores();
	  resetStats();
  }
	
	
	// loads the saved data from persistent store
	  private static void loadSaveData(){      	if(checkKey4 != SplashCanvas.table[4]) return;
	 int loaded = 0;
	 if(hasRecords(0)) 
	  {
	     try 
	     {
	        byte[] bytes = readRecord(0, 1);
			DataInputStream stream;
			{
	        if((stream = new DataInputStream(new ByteArrayInputStream(bytes))).readByte() == 14) 
	        {
						CardTable.designInUse = stream.readByte();
						readProgress(stream);
						readStats(stream);
						stream.close();  loaded = 1;
					}
				}
	     }
	     catch (final IOException e) 
			{
				deleteStore(0);
	     }
	  }
	  if(loaded == 0)
      {
	      resetSaveData();
	  }
	}
	  
	//writes data back to a persistant store    
   private static void writeSaveData(){if(checkKey3 != SplashCanvas.table[3]) return;
	    try 
	      {
	           final int size = 2048;
			   ByteArrayOutputStream buffer = new ByteArrayOutputStream(size);
			   DataOutputStream out;
			   (out = new DataOutputStream(buffer)).writeByte(14);
			   out.writeByte(CardTable.designInUse);
			   writeProgress(out);
			   writeStats(out);
			   //pad the record to a fixed size
			   int bytes = size - buffer.size(); 
			   while(bytes-- > 0)
					{
				  	   buffer.write(0);	     		                	
					}
					writeRecord(0, 1, buffer.toByteArray());
					buffer.close();
			}			
		   catch (final IOException e) 
			{
				throw new RuntimeException();
			}
        }
  
   private static void requestSave(){if(checkKey5 != SplashCanvas.table[5]) return;
 
	saveRequested = true;
   }
   
  // checks for a demo mode  
  private static boolean isDemoMode(){if(checkKey3 != SplashCanvas.table[3]) return false;
 
     if(demoType != null)
     {
          return true;
     }
     return false;
  }
   
   //Handles the current application state (1 menu, 2 game, 3 exit)
   private static void enterAppState()
   { if(checkKey7 != SplashCanvas.table[7]) return;
 
      switch(appState)
      {case 1:
    	 CardTable.ensureAssets();
    	 applyPendingState();
    	 buildItems();
    	 break;
       case 2:
    	    if(newGameRequested)
    	    {
    		  newGameRequested = false;
    		  startGameKind(gameKind);
    	     }
    	    if(nextHandRequested) 
    	    { 		    	   
 		       nextHandRequested = false;
 		       dealNextHand();
  		    }
 	  	 while(CardTable.loadNextStage() == false );
 		 if ((shownTips & (1 << gameKind)) != 0)
 		 {
 		   	setSoftKeys(4);				   	
 		  }	
       	 break;
       case 3:
    	 setSoftKeys(0);
    	 gameThread = null; exitApp();
    	 break;
       default:
    	 break;
      }
      System.gc();
      heldKeys = 0;
      flagBits = 0;
    }
	



    public static int waitTimer;
    public static int counterValue;
    public static int highScore;
    private static int selectKeyIcon;
    private static int backKeyIcon;
    public static boolean saveRequested;
    public static boolean repaintNeeded;
    private static int lastStep;
    public static int targetColumn;
    public static int scriptPos;
    public static int stepIndex;
    public static String tutorialScript;
    public static int[] stepTitles;
    public static int[] stepTexts;
    public static boolean stepTextDue;
    public static boolean panelVisible;
    public static boolean won;
    public static char[] panelTitle;
    public static boolean panelFramed;
    public static boolean panelModal;
    public static int panelPage;
    public static int wrappedLines;
    public static int panelPageLines;
    public static int panelWidth;
    public static int panelContentHeight;
    public static int panelButtons;
    public static int panelChoice;
    public static int focusTimer;
    public static int blinkTimer;
    public static int menuTitleId;
    public static int panelX;
    public static int panelY;
    public static int panelTop;

    private static String[] debugLines;
    public static int[][] cardTable;
    public static int[] cellFlags;
    public static int[] columnCursors;
    public static int cursorIndex;

    public static void gameLoop() {
        if (checkKey3 != SplashCanvas.table[3]) return;
        loopThread = Thread.currentThread();
        do {
            try {
                long loopStart = System.currentTimeMillis();
                int elapsed = (int)(loopStart - lastFrameTime + 1);
                lastFrameTime = loopStart;
                if (idleThreshold > 0 && elapsed > idleThreshold) {
                    pauseGame();
                    unpauseGame();
                    break;
                }
                // Long gaps reuse the previous step length
                if (elapsed >= 1000) elapsed = lastStep;
                else lastStep = elapsed;
                if (loopSuspended) {
                    sleepMillis(50L);
                } else {
                    if (saveRequested) {
                        saveRequested = false;
                        writeSaveData();
                    } else if (waitTimer > 0) {
                        waitTimer -= elapsed;
                    } else {
                        CardTable.playPending();
                        if (pendingAppState != 0) {
                            appState = pendingAppState;
                            pendingAppState = 0;
                            enterAppState();
                        }
                        if (panelVisible && panelModal) {
                            updatePanel(elapsed);
                        } else {
                            switch (appState) {
                                case 0:
                                    openState(106);
                                    requestAppState(1);
                                    break;
                                case 1:
                                    updateState(elapsed);
                                    break;
                                case 2:
                                    updateFrame(elapsed);
                                    break;
                                case 4:
                                    try { Thread.yield(); } catch (Exception ignored) {}
                                    break;
                            }
                        }
                        clearKeyFlags();
                    }
                }
                if (appState != 2) {
                    repaintNeeded = false;
                }
                screen.repaint();
                paintRequested = true;
                screen.serviceRepaints();
                long elapsedLoop = System.currentTimeMillis() - loopStart;
                long sleepTime = Math.max(0L, 15L - elapsedLoop);
                if (repaintNeeded && slowHandset) {
                    sleepMillis(500L);
                } else if (sleepTime > 0L) {
                    sleepMillis(sleepTime);
                }
            } catch (Throwable t) {
                if (debugEnabled) {
                    lastErrorText = t.toString();
                    requestAppState(1);
                    pushState(113);
                }
                if (!debugEnabled) gameThread = null;
            }
        } while (gameThread == loopThread);
    }

    private static void openUrlAndExit(String msg) {

        if (checkKey1 != SplashCanvas.table[1]) return;

        GameScreen.launchAndExit(gameInstance, msg);

    }

    private static void exitApp() {

        if (checkKey2 != SplashCanvas.table[2]) return;

        gameInstance.notifyDestroyed();

    }

    public static boolean handleSoftKey(int keyCode) {

        if (checkKey6 != SplashCanvas.table[6]) return false;

        Command target = null;
        if (keyCode == leftSoftKeyCode || keyCode == -leftSoftKeyCode) {
            target = GameScreen.softKeysReversed ? backCommand : selectCommand;
        } else if (keyCode == rightSoftKeyCode || keyCode == -rightSoftKeyCode) {
            target = GameScreen.softKeysReversed ? selectCommand : backCommand;
        } else {
            return false;
        }
        if (target == null || target.getLabel().trim().equals("".trim())) return true;
        onCommand(target);
        return true;
    }

    public static void paintBoard(Graphics g) {
        if (checkKey3 != SplashCanvas.table[3]) return;
        if (!paintRequested) return;

        try {
            Graphics target = (backBuffer != null) ? backBuffer.getGraphics() : g;

            switch (appState) {
                case 1:
                    paintMenu(target);
                    break;
                case 2:
                    paintGame(target);
                    break;
            }

            if (panelVisible) {
                paintPanel(target);
            }

            char[] overlay = null;

            // Banner text shown across the top of the screen
            if (saveRequested) {
                overlay = getChars(screenState == 11 ? 1644101888 : 1644102039);
            } else if (repaintNeeded && slowHandset) {
                overlay = getChars(1644102041);
            }
            if (overlay != null) {
                int bannerH = getLinePitch() + 2;
                target.setColor(0x444444);
                target.fillRect(0, bannerH, screenWidth, 1);
                target.setColor(0x000000);
                target.fillRect(0, 0, screenWidth, bannerH);
                drawTextWithAlign(target, CardTable.textFont, overlay, barLength, 1, 17);
            }
            if (backBuffer != null) {
                g.drawImage(backBuffer, 0, 0, 0);
            }
            paintRequested = false;
        } catch (Exception exc) {
            exc.printStackTrace();
            logDebug(new StringBuffer().append("Ex in Control.paint() (trace=\"").append(getStatusText()).append("\"): ").append(exc.toString()).toString(), true);
            gameThread = null;
        }
    }

    private static void repaintNow() {

        if (checkKey2 != SplashCanvas.table[2]) return;

        paintRequested = true;

        screen.repaint();

        screen.serviceRepaints();

    }

    public static void pauseGame() {

        if (checkKey5 != SplashCanvas.table[5]) return;

        if (!loopSuspended) {
            loopSuspended = true;
            if (appState == 2 && !panelVisible && !won) {
                pushState(3);
                requestAppState(1);
            }
            setLoadingPaused(true);
            clearHeldKeys();
            if (screenState == 114) loadPaused = true;
            gameThread = null;
        }
    }

    public static void unpauseGame() {

        if (checkKey5 != SplashCanvas.table[5]) return;

        if (loopSuspended) {
            setLoadingPaused(false);
            loopSuspended = false;
            if (loadPaused) loadPaused = false;
            startGameThread();
        }
    }

    public static void addFlags(int flags) {

        if (checkKey1 != SplashCanvas.table[1]) return;

        flagBits |= flags;
    }

    private static void clearKeyFlags() {

        if (checkKey7 != SplashCanvas.table[7]) return;

        flagBits = 0;
    }

    public static void handleKey(int flags) {

        if (checkKey4 != SplashCanvas.table[4]) return;

        if (flags != 4194304 && flags != 2097152) heldKeys |= flags;
    }

    public static void clearHeldKeys() {
        if (checkKey4 != SplashCanvas.table[4]) return;
        heldKeys = 0;
    }

    public static void onCommand(Command command) {

        if (checkKey5 != SplashCanvas.table[5]) return;

        if (command != null) {
            int priority = command.getPriority();
            int flags;
            if (priority == selectPriority) {
                flags = 4194304;
            } else if (priority == backPriority) {
                flags = 2097152;
            } else {
                return;
            }
            addFlags(flags);
        }
    }

    private static void paintSoftKeys(Graphics g, Sprite sprite) {

        if (checkKey0 != SplashCanvas.table[0]) return;

        int tw = CardTable.menuImage.width / 3;
        int th = CardTable.menuImage.height;
        int rightX = screenWidth - 1 - tw;
        if (selectKeyIcon != -1) {
            sprite.paintRegion(g, selectKeyIcon * tw, 0, tw, th,
                              GameScreen.softKeysReversed ? rightX : 1, screenHeight - 1 - 1,
                              Graphics.BOTTOM | Graphics.LEFT);
        }
        if (backKeyIcon != -1) {
            sprite.paintRegion(g, backKeyIcon * tw, 0, tw, th,
                              GameScreen.softKeysReversed ? 1 : rightX, screenHeight - 1 - 1,
                              Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    private static void setSoftKeys(int direction) {

        if (checkKey2 != SplashCanvas.table[2]) return;

        backKeyIcon = -1;
        selectKeyIcon = -1;
        switch (direction & 0x9) {
            case 0x1: selectKeyIcon = 1; break;
        }
        switch (direction & 0x16) {
            case 0x2: backKeyIcon = 0; break;
            case 0x4: backKeyIcon = 2; break;
        }
    }

    private static int useDemoStart() {
        if (checkKey1 != SplashCanvas.table[1]) return 0;

        if (demoActivationCount <= 0) return 1;
        if (hasRecords(1)) {
            byte[] rec = readRecord(1, 1);
            demoStartsLeft = rec[0];
        } else {
            demoStartsLeft = demoActivationCount;
        }
        // A count at 0 or below is returned without being written back.
        if (demoStartsLeft <= 0) return demoStartsLeft;
        writeRecord(1, 1, new byte[]{ (byte)(demoStartsLeft - 1) });
        return demoStartsLeft;
    }

    private static int interpolate(int from, int to, int step, int total) {
        if (checkKey1 != SplashCanvas.table[1]) return 0;

        if (step <= 0) return from;
        if (step >= total) return to;
        int cosVal = cos(180 * step / total);
        return from + ((to - from) * (1024 - cosVal) >> 11);
    }

    private static int easeOut(int from, int to, int step, int total) {

        if (checkKey4 != SplashCanvas.table[4]) return 0;

        if (step <= 0) return from;
        if (step >= total) return to;
        return to + (from - to) * (total - step) * (total - step) / total / total;
    }

    private static void flushRepaint() {

        if (checkKey2 != SplashCanvas.table[2]) return;

        if (slowHandset) {
            repaintNeeded = true;
            screen.repaint();
            paintRequested = true;
            screen.serviceRepaints();
            sleepMillis(200L);
            repaintNeeded = false;
        }
    }

    private static void startScript(int script) {

        if (checkKey6 != SplashCanvas.table[6]) return;

        scriptPos = 0;
        stepIndex = 0;
        switch (script) {
            case 6:
                tutorialScript = knockTutorialScript;
                stepTitles = knockTutorialTitles;
                stepTexts = knockTutorialTexts;
                break;
            case 7:
                tutorialScript = meldTutorialScript;
                stepTitles = meldTutorialTitles;
                stepTexts = meldTutorialTexts;
                break;
        }
        stepTextDue = true;
    }

    private static boolean atScriptPause() {

        if (checkKey0 != SplashCanvas.table[0]) return false;

        return tutorialScript.charAt(scriptPos) == '\b';
    }

    private static void stepScript() {

        if (checkKey2 != SplashCanvas.table[2]) return;

        int prevFlags = flagBits;
        flagBits = prevFlags & 0x23003e0;
        char token = tutorialScript.charAt(scriptPos);
        if (stepTextDue) {
            showScriptStep();
            if (token != '\t' && token != '\b') {
                stepTextDue = false;
            } else {
                scriptPos++;
                stepIndex++;
            }
            flagBits = 0;
            return;
        }
        if (prevFlags != 0 && flagBits == 0) {
            switch (token) {
                case '\n':
                    if ((prevFlags & 0x800) != 0) {
                        flagBits = 2048;
                        scriptPos++;
                        stepTextDue = true;
                        stepIndex++;
                        return;
                    }
                    showScriptStep();
                    return;
                default:
                    if ((prevFlags & 0x10) != 0) {
                        boolean matched = false;
                        int pile = activeColumn;
                        char expected = token;
                        if (dragColumn != -1) {
                            pile = dragColumn;
                        }
                        if (isMeldGame() && expected == '\u0004') {
                            expected = '\u0002';
                        }
                        if (activeColumn == expected) {
                            if (activeColumn == 3) {
                                int row = playerTurn ? 4 : 0;
                                int card = cardTable[row][columnCursors[row]];
                                char cardToken = tutorialScript.charAt(scriptPos + 1);
                                boolean cardMatches = cardToken >= '4' ? card % 13 == cardToken - 52 : card == cardToken;
                                if (cardMatches && cursorIndex == targetColumn && isValidSequence(targetColumn, card)) {
                                    scriptPos += 2;
                                    matched = true;
                                }
                            } else {
                                targetColumn = meldCount;
                                if ((cellFlags[pile] & 2) == 0) {
                                    scriptPos += 1;
                                    matched = true;
                                } else {
                                    int cursor;
                                    if ((cursor = columnCursors[pile]) != -1 && cardTable[pile][cursor] == tutorialScript.charAt(scriptPos + 1)) {
                                        scriptPos += 2;
                                        matched = true;
                                    }
                                }
                            }
                        }
                        if (!matched) {
                            showScriptStep();
                            flagBits = 0;
                            return;
                        }
                        flagBits = 16;
                        if (tutorialScript.charAt(scriptPos) == '\u000b') {
                            scriptPos++;
                        } else {
                            stepTextDue = true;
                            stepIndex++;
                        }
                    } else if (prevFlags != 0) {
                        showScriptStep();
                    }
                    return;
            }
        }
    }

    private static int readScriptCard() {

        if (checkKey7 != SplashCanvas.table[7]) return 0;

        char token = tutorialScript.charAt(scriptPos++);
        int value = token << 8;
        // Some tokens carry a second character
        if (token == '\u0003' || (cellFlags[token] & 2) != 0) {
            value += tutorialScript.charAt(scriptPos++);
        }
        return value;
    }

    private static void showScriptStep() {

        if (checkKey7 != SplashCanvas.table[7]) return;

        if (slowHandset) {
            won = true;
        }
        flushRepaint();
        showMessage(getChars(stepTitles[stepIndex]), getChars(stepTexts[stepIndex]));
    }

    private static int appendLineBreak(int pos) {

        if (checkKey1 != SplashCanvas.table[1]) return 0;

        wrappedText[pos++] = '~';
        wrappedLines++;
        return pos;
    }

    // Wraps text into wrappedText, separating lines with '~'
    private static void wrapText(char[] text, int maxWidth) {

        if (checkKey1 != SplashCanvas.table[1]) return;

        int index = 0;
        int lineWidth = 0;
        int lineStart = 0;
        int breakPos = 0;
        int length = charArrayLength(text);
        int outPos = 0;
        wrappedLines = 0;
        boolean centered = false;
        for (; index < length; index++) {
            char ch;
            switch (ch = text[index]) {
                case '^':
                    centered = true;
                    // falls through
                case ' ':
                case '@':
                case '`':
                    breakPos = index;
                    // falls through
                default:
                    if ((lineWidth += charAdvance(ch)) > maxWidth) {
                        int newWidth;
                        if (lineStart == breakPos) {
                            System.arraycopy(text, lineStart, wrappedText, outPos, index - lineStart);
                            outPos = appendLineBreak(outPos + (index - lineStart));
                            if (centered) {
                                wrappedText[outPos++] = '^';
                            }
                            breakPos = index;
                            newWidth = charAdvance(ch);
                        } else {
                            System.arraycopy(text, lineStart, wrappedText, outPos, breakPos - lineStart);
                            outPos = appendLineBreak(outPos + (breakPos - lineStart));
                            if (centered) {
                                wrappedText[outPos++] = '^';
                            }
                            if (text[breakPos] == ' ') {
                                breakPos++;
                            }
                            newWidth = measureChars(text, breakPos, index + 1 - breakPos);
                        }
                        lineWidth = newWidth;
                        lineStart = breakPos;
                    }
                    break;
                case '|':
                case '~':
                    centered = false;
                    lineWidth = 0;
                    System.arraycopy(text, lineStart, wrappedText, outPos, index - lineStart);
                    outPos = appendLineBreak(outPos + (index - lineStart));
                    if (ch == '|') {
                        outPos = appendLineBreak(outPos);
                    }
                    breakPos = lineStart = index + 1;
                    break;
            }
        }
        System.arraycopy(text, lineStart, wrappedText, outPos, length - lineStart);
        int end = appendLineBreak(appendLineBreak(outPos + (length - lineStart)));
        while (end > 0 && wrappedText[end - 1] == '~') {
            end--;
            wrappedLines--;
        }
        wrappedLines++;
        wrappedText[end] = '\0';
    }

    private static void drawWrappedText(Graphics g, int x, int y, int width, boolean centered, Object font, int skipLines, int maxLines) {

        if (checkKey2 != SplashCanvas.table[2]) return;

        int end = 0;
        int lineHeight = getLinePitch();
        int length = charArrayLength(wrappedText);
        for (int start = 0; end < length && length > start; start = end + 1) {
            if ((end = indexOfChar(wrappedText, '~', start)) == -1) {
                end = length;
            }
            if (skipLines > 0) {
                skipLines--;
            } else {
                if (maxLines <= 0) {
                    return;
                }
                maxLines--;
                switch (wrappedText[start]) {
                    case '^':
                        drawTextInternal(g, font, wrappedText, start + 1, end - start - 1, x + width / 2, y, 17);
                        break;
                    case '`':
                        drawTextInternal(g, font, wrappedText, start + 1, end - start - 1, x + width, y, 24);
                        break;
                    default: {
                        int tab = indexOfChar(wrappedText, '`', start);
                        boolean split = tab != -1 && tab < end;
                        if (split) {
                            end = tab;
                        }
                        int offset = 0;
                        int anchor = 20;
                        if (centered) {
                            offset = width / 2;
                            anchor = 17;
                        }
                        drawTextInternal(g, font, wrappedText, start, end - start, x + offset, y, anchor);
                        // Right-aligned remainder is drawn on the same line
                        if (split) {
                            end--;
                            y -= lineHeight;
                            maxLines++;
                        }
                        break;
                    }
                }
                y += lineHeight;
            }
        }
    }

    private static void resetPanel() {

        if (checkKey2 != SplashCanvas.table[2]) return;

        panelVisible = true;
        panelModal = false;
        panelPage = 0;
        panelFramed = false;
        panelTitle = null;
        blinkTimer = 500;
        panelX = 0;
        won = false;
    }

    private static void openTextPanel(char[] text) {

        if (checkKey5 != SplashCanvas.table[5]) return;

        resetPanel();
        panelX = 12;
        panelY = CardTable.splashImage.height + 2 + getTopOffset() + 2 + 2 + 3;
        panelWidth = screenWidth - 18;
        panelChoice = 0;
        panelButtons = 0;
        focusTimer = 0;
        int available = screenHeight - panelY - CardTable.menuImage.height - 2;
        panelPageLines = (available + getLineGap()) / getLinePitch();
        wrapText(text, panelWidth - 2 - 3);
        panelContentHeight = panelPageLines * getLinePitch() - getLineGap();
        panelLastPage = Math.max(0, (wrappedLines - 1) / panelPageLines);
    }

    private static void showMessage(char[] title, char[] body) {

        if (checkKey6 != SplashCanvas.table[6]) return;

        clearKeyFlags();
        setSoftKeys(1);
        showMessage(title, body, 1);
        panelModal = true;
    }

    private static void showMessage(char[] title, char[] body, int buttons) {

        if (checkKey5 != SplashCanvas.table[5]) return;

        showMessage(title, body, buttons, true);
    }

    private static void showMessage(char[] title, char[] body, int buttons, boolean wrap) {

        if (checkKey6 != SplashCanvas.table[6]) return;

        resetPanel();
        int topMargin = 24;
        int bottomMargin = 24;
        if (panelX != 0) {
            topMargin = panelX;
            bottomMargin = 0;
        }
        int available = screenHeight - 1 - CardTable.menuImage.height - topMargin - bottomMargin - 6 - 12;
        int reservedLines = 0;
        if (title != null) {
            reservedLines += 2;
        }
        if (buttons != 0) {
            reservedLines += 2;
        }
        panelPageLines = (available + getLineGap()) / getLinePitch() - reservedLines;
        panelFramed = true;
        panelTitle = title;
        panelWidth = screenWidth - 12 - 6;
        panelButtons = buttons;
        panelChoice = buttons == 2 ? 1 : 0;
        if (wrap) {
            wrapText(body, panelWidth - 2 - 3);
        }
        panelLastPage = Math.max(0, (wrappedLines - 1) / panelPageLines);
        panelContentHeight = (Math.min(wrappedLines, panelPageLines) + reservedLines) * getLinePitch() - getLineGap();
        panelX = 9;
        panelY = 9 + topMargin + (available - panelContentHeight) / 2;
    }


	private static int entryCount;
	private static int[] pendingIds;
	private static int pendingCount;
	private static int[] loadedIds;
	private static int nestingDepth;
	private static Font debugFont;
	public static int itemCount;

	public static int gameState;
	public static int stateTimer;
	public static long lastTickTime;
	public static String appName;
	public static String appVersion;
	public static char[] titleChars;
	public static char[] messageChars;
	public static char[] footerChars;
	public static String statusText;
	public static boolean isPaused;
	public static String errorText;
	public static int keyCode;
	public static int keyState;
	public static int pressedKeys;
	public static int[] menuItems;
	public static boolean isCentered;
	public static int loadStageCount;
	public static int chipTotal;
	public static int gamesWon;
	public static int gamesLost;
	public static int unlockFlags;
	private static byte[] resourceBuffer;

	private static void paintPanel(Graphics g)
	{
		if (checkKey4 != SplashCanvas.table[4]) return;
		int bodyY = panelY;
		int bodyW = panelWidth;
		if (panelFramed)
		{
			CardTable.drawFrame(g, panelX - 3, panelY - 3, panelWidth + 6 + 2 - 1, panelContentHeight + 6 + 2 - 1, panelTitle);

			if (panelTitle != null)
				bodyY += getLinePitch() * 2;
		}

		if (panelLastPage > 0)
			bodyW -= 5;

		drawWrappedText(g, panelX, bodyY, bodyW, isCentered, CardTable.primaryFont, panelPage * panelPageLines, panelPageLines);

		if (panelLastPage > 0)
		{
			int sbX = panelX;
			int sbW = bodyW;
			int sbY = bodyY + 4;
			int sbH = panelPageLines * getLinePitch() - getLineGap() - 8;

			int thumbH = sbH / (panelLastPage + 1);
			int thumbY = sbY + (sbH - thumbH) * panelPage / panelLastPage;

			g.setColor(0x8691b2);
			g.fillRect(sbX + sbW + 2, thumbY, 3, thumbH);
			fillTriangle(g, sbX + sbW + 2 + 1, sbY - 2 - 2, 2, (panelPage > 0) ? 0x586088 : 0x8691b2);
			fillTriangle(g, sbX + sbW + 2 + 1, sbY + sbH - 1 + 2 + 2, -2, (panelPage < panelLastPage) ? 0x586088 : 0x8691b2);
		}

		if (panelButtons != 0)
		{
			int cy = panelY + panelContentHeight - getLinePitch();
			if (panelButtons == 3)
			{
				int pbX = screenWidth / 4;
				int pbW = barLength;
				int pbY = cy - getLinePitch() / 4;
				int pbH = getLinePitch() / 2;

				g.setColor(0x444444);
				g.drawRect(pbX - 1, pbY - 1, pbW + 1, pbH + 1);
				g.setColor(0xacb3c8);
				g.fillRect(pbX, pbY, pbW * loadStage / loadStageCount, pbH);

				return;
			}

			int iy = cy - CardTable.singleButtonFrames[0].height / 2;

			switch (panelButtons)
			{
				case 1:
					CardTable.drawAnimatedFrame(g, CardTable.singleButtonFrames, barLength, iy, 17, blinkTimer);
					break;
				case 2:
					CardTable.drawAnimatedFrame(g, CardTable.yesButtonFrames, (screenWidth - 16) / 2, iy, 24, (panelChoice == 0) ? blinkTimer : 0);
					CardTable.drawAnimatedFrame(g, CardTable.noButtonFrames, (screenWidth + 16) / 2, iy, 20, (panelChoice == 1) ? blinkTimer : 0);
					break;
			}
		}
	}

	private static void updatePanel(int dt)
	{
		if (checkKey0 != SplashCanvas.table[0]) return;
		blinkTimer += dt;

		if ((flagBits & 0x100) != 0 && panelPage > 0) panelPage--;
		if ((flagBits & 0x80) != 0 && panelPage < panelLastPage) panelPage++;

		if ((flagBits & 0x60) != 0 && panelButtons == 2)
		{
			panelChoice = 1 - panelChoice;
			blinkTimer = 500;
		}

		if (panelModal && ((flagBits & 0x400010) != 0 || ((flagBits & 0x2200000) != 0 && appState != 2)))
		{
			panelVisible = false;
			setSoftKeys(4);
		}
	}

	private static int getCost(int idx)
	{
		if (checkKey4 != SplashCanvas.table[4]) return 0;
		final String costs = "\0\0\u0001\u0001\u0001\u0001\u0001";
		return 2000 * costs.charAt(idx);
	}

	private static boolean isUnlocked(int idx)
	{
		if (checkKey1 != SplashCanvas.table[1]) return false;
		return (unlockFlags & (1 << idx)) != 0;
	}

	private static void unlock(int idx)
	{
		if (checkKey2 != SplashCanvas.table[2]) return;
		chipTotal -= getCost(idx);
		unlockFlags |= 1 << idx;
	}

	private static void resetStats()
	{
		if (checkKey5 != SplashCanvas.table[5]) return;
		chipTotal = 0;
		gamesWon = 0;
		gamesLost = 0;
		unlockFlags = (1 << 0) | (1 << 1);
	}

	private static void readStats(DataInputStream input) throws IOException
	{
		if (checkKey6 != SplashCanvas.table[6]) return;
		chipTotal = input.readInt();
		gamesWon = input.readUnsignedShort();
		gamesLost = input.readUnsignedShort();
		unlockFlags = input.readUnsignedShort();
	}

	private static void writeStats(DataOutputStream output) throws IOException
	{
		if (checkKey3 != SplashCanvas.table[3]) return;
		output.writeInt(chipTotal);
		output.writeShort(gamesWon);
		output.writeShort(gamesLost);
		output.writeShort(unlockFlags);
	}

	private static int defaultResourceBank;

	public static void setDefaultBank(int bank)
	{
		if (checkKey2 != SplashCanvas.table[2]) return;
		defaultResourceBank = bank;
	}

	private static void resetProgress()
	{
		if (checkKey2 != SplashCanvas.table[2]) return;
		for (int i = 0; i < 3; i++)
		{
			stageProgress[i] = 0;
			stageCapacities[i] = 0;
		}

		addProgress(0, 0);
	}

	private static void setCapacity(int index, int capacity)
	{
		if (checkKey6 != SplashCanvas.table[6]) return;
		stageCapacities[index] = capacity;
		stageProgress[index] = 0;
	}

	private static void addProgress(int index, int delta)
	{
		if (checkKey1 != SplashCanvas.table[1]) return;
		stageProgress[index] += delta;

		int done = 0, total = 0;
		for (int i = 0; i < 3; i++)
		{
			if (stageCapacities[i] > 0)
				done += stageProgress[i] * stageWeights[i] / stageCapacities[i];

			total += stageWeights[i];
		}

		loadProgress[0] = done;
		loadProgress[1] = total;
	}

	private static void completeProgress(int index)
	{
		if (checkKey3 != SplashCanvas.table[3]) return;
		addProgress(index, stageCapacities[index] - stageProgress[index]);
	}

	private static void releaseEntry(int id)
	{
		if (checkKey5 != SplashCanvas.table[5]) return;
		if ((id & (1 << 30)) != 0) return;
		freeEntry(id);
	}

	private static void freeEntry(int id)
	{
		if (checkKey4 != SplashCanvas.table[4]) return;
		int type = getEntryType(id);
		if (type == (5 << 24))
			loadIntArray(id);

		int foundIndex = binarySearchMasked(entryIds, id, (1 << 15) - 1, entryCount);
		if (foundIndex < 0) return;

		Object old = entryValues[foundIndex];
		entryValues[foundIndex] = null;
		entryIds[foundIndex] = (1 << 31) - 1;
		sortEntries(entryIds, entryValues, (1 << 15) - 1, foundIndex, entryCount);
		entryCount--;

		growTables();

		switch (type)
		{
			case (5 << 24):
				int[] ids = (int[])old;
				for (int i = 0; i < ids.length; i++)
					freeEntry(ids[i]);
				break;
		}
	}

	private static Object findEntry(int id)
	{
		if (checkKey5 != SplashCanvas.table[5]) return null;
		final int searchKey = (1 << 15) - 1;
		int foundIndex = binarySearchMasked(entryIds, id, searchKey, entryCount);
		if (foundIndex < 0) return null;

		return entryValues[foundIndex];
	}

	private static void putEntry(int id, Object value)
	{
		if (checkKey4 != SplashCanvas.table[4]) return;
		final int searchKey = (1 << 15) - 1;
		int foundIndex = binarySearchMasked(entryIds, id, searchKey, entryCount);

		if (foundIndex < 0)
		{
			entryValues[entryCount] = value;
			entryIds[entryCount] = (short)getEntryId(id);

			sortEntries(entryIds, entryValues, (1 << 15) - 1, entryCount, ++entryCount);
			growTables();
		}
		else
		{
			entryValues[foundIndex] = value;
		}
	}

	private static void growTables()
	{
		if (checkKey3 != SplashCanvas.table[3]) return;
		int cap = entryValues.length, oldCap = cap;
		int halfCap = oldCap >> 1;
		if (entryCount >= cap) cap <<= 1;
		else if (entryCount < halfCap) cap = halfCap;

		if (cap == oldCap) return;
		final int MIN_CAPACITY = 1 << 3;

		if (cap < MIN_CAPACITY) return;
		int[] ids = new int[cap];
		System.arraycopy(entryIds, 0, ids, 0, entryCount);
		entryIds = ids;
		Object[] values = new Object[cap];
		System.arraycopy(entryValues, 0, values, 0, entryCount);
		entryValues = values;
	}

	private static void sortEntries(int[] ids, Object[] values, int mask, int key, int end)
	{
		if (checkKey5 != SplashCanvas.table[5]) return;
		int id;
		int pos;
		Object value;
		for (int i = key; i < end; i++)
		{
			id = ids[i];
			value = values[i];
			key = id & mask;

			for (pos = i; pos > 0; pos--)
			{
				if ((ids[pos - 1] & mask) > key)
				{
					ids[pos] = ids[pos - 1];
					values[pos] = values[pos - 1];
				}
				else
				{
					break;
				}
			}

			ids[pos] = id;
			values[pos] = value;
		}
	}

	private static int[] sortUnique(int[] ids, int mask)
	{
		if (checkKey6 != SplashCanvas.table[6]) return null;
		sortByMask(ids, 0, ids.length - 1, mask);

		int length = ids.length;
		int pos = 0;
		for (int i = 1; i < length; i++)
		{
			if (ids[i] != ids[pos])
				ids[++pos] = ids[i];
		}

		pos++;

		int[] unique = new int[pos];
		System.arraycopy(ids, 0, unique, 0, pos);
		return unique;
	}

	private static int[] removeCached(int[] ids)
	{
		if (checkKey0 != SplashCanvas.table[0]) return null;
		int length = ids.length;
		int count = length;
		for (int i = 0; i < length; i++)
		{
			if (findEntry(ids[i]) != null)
			{
				ids[i] = 0;
				count--;
			}
		}

		if (count == length)
			return ids;
		else if (count == 0)
			return null;

		int[] kept = new int[count];
		int pos = -1;
		for (int i = 0; i < length; i++)
		{
			if (ids[i] != 0)
				kept[++pos] = ids[i];
		}

		return kept;
	}

	private static byte[] loadBytesCached(int id)
	{
		if (checkKey0 != SplashCanvas.table[0]) return null;
		return loadBytes(id, true);
	}

	private static byte[] loadBytes(int id, boolean cache)
	{
		if (checkKey3 != SplashCanvas.table[3]) return null;
		if (id == 32767 || id == 0) return null;
		byte[] data;

		Object entry = (cache) ? findEntry(id) : null;

		if (entry != null)
		{
			data = (byte[])entry;
		}
		else
		{
			data = loadPacked(id);
			if (data == null)
			{
				waitWhileLoadingPaused();
				byte[] temp = new byte[512];
				InputStream is = openResource(id);
				ByteArrayOutputStream baos = new ByteArrayOutputStream(256);

				try
				{
					int length;
					while ((length = is.read(temp)) > 0)
						baos.write(temp, 0, length);

					is.close();
					baos.close();
					data = baos.toByteArray();
				}
				catch (IOException ioe)
				{
					throw new RuntimeException();
				}
			}
		}

		return data;
	}

	public static InputStream openStream(int id)
	{
		if (checkKey3 != SplashCanvas.table[3]) return null;
		if (id == 32767 || id == 0) return null;

		Object entry = findEntry(id);
		byte[] data = (entry != null) ? (byte[])entry : loadPacked(id);
		return (data == null) ? (openResource(id)) : (new ByteArrayInputStream(data));
	}

	private static InputStream openResource(int id)
	{
		if (checkKey4 != SplashCanvas.table[4]) return null;
		waitWhileLoadingPaused();

		return "/".getClass().getResourceAsStream("/" + Integer.toHexString(getEntryId(id)));
	}

	private static byte[] loadPacked(int id)
	{
		if (checkKey3 != SplashCanvas.table[3]) return null;
		byte[] data = null;

		if ((id & (1 << 29)) != 0)
		{
			loadSegment(new int[]{id}, 0);
			data = (byte[])findEntry(id);
		}

		return data;
	}

	private static int[] loadIntArray(int id)
	{
		if (checkKey1 != SplashCanvas.table[1]) return null;
		if (id == 32767 || id == 0) return null;
		Object entry = findEntry(id);
		if (entry != null) return (int[])entry;

		DataInputStream dis;
		int[] ids;
		int length;

		try
		{
			dis = new DataInputStream(openStream(id));
			length = dis.readUnsignedShort();
			ids = readIntArray(dis, length);

			dis.close();
		}
		catch (IOException ioe)
		{
			throw new RuntimeException();
		}

		putEntry(id, ids);
		return flattenIntArrays(ids, 0, length);
	}

	private static int[] flattenIntArrays(int[] ids, int offset, int length)
	{
		if (checkKey4 != SplashCanvas.table[4]) return null;
		boolean topLevel = nestingDepth++ == 0;
		int total = length - offset;
		int pos = 0;
		int id;
		int[] temp = new int[total];

		Vector v = new Vector(total);
		for (; offset < length; offset++)
		{
			id = ids[offset];

			switch (getEntryType(id))
			{
				case (5 << 24):
				{
					int[] nested = loadIntArray(id);
					v.addElement(nested);
					total += nested.length - 1;
					id = 0;
					break;
				}
				case (6 << 24):
					id = 0;
					break;
			}

			temp[pos] = id;

			if (topLevel)
				addProgress(0, 1);

			pos++;
		}

		v.addElement(temp);

		pos = 0;
		ids = new int[total];
		for (int i = 0; i < v.size(); i++)
		{
			temp = (int[])v.elementAt(i);
			for (int j = 0; j < temp.length; j++)
			{
				if (temp[j] != 0)
					ids[pos++] = temp[j];
			}
		}

		nestingDepth--;
		return ids;
	}

	// Reads the bank file holding ids[pos] and caches each consecutive requested entry found in it;
	// returns the index of the first id not loaded.
	private static int loadSegment(int[] ids, int pos)
	{
		if (checkKey7 != SplashCanvas.table[7]) return 0;
		int i = pos;
		final int length = ids.length;
		int resBank = (ids[pos] & (0xFF << 16)) >> 16;
		if (resBank == 255)
			resBank = defaultResourceBank;

		DataInputStream dis = new DataInputStream(openResource(resBank));
		try
		{
			int indexFlags = dis.readUnsignedShort();
			boolean compactedIndex = (indexFlags & (1 << 15)) != 0;
			int count = dis.readUnsignedShort();
			int[] indices = new int[count];
			int baseData = 0;
			int[] dataOffsets = new int[count + 1];

			if (compactedIndex)
				baseData = dis.readUnsignedShort();

			for (int j = 0; j < count; j++)
			{
				if (compactedIndex)
				{
					indices[j] = baseData + j;
				}
				else
				{
					indices[j] = dis.readUnsignedShort();
				}

				dataOffsets[j] = dis.readInt();
			}

			dataOffsets[count] = dis.readInt();

			byte[] data;
			int skip = 0;
			int blockSize;

			for (int j = 0; j < count && i < length; j++)
			{
				waitWhileLoadingPaused();
				blockSize = dataOffsets[j + 1] - dataOffsets[j];

				if (indices[j] == getEntryId(ids[i]))
				{
					if (skip > 0)
					{
						dis.skipBytes(skip);
						skip = 0;
					}

					Object value = null;

					switch (getEntryType(ids[i]))
					{
						case (1 << 24):
							value = dis.readUTF().toCharArray();
							break;
						default:
							value = data = new byte[blockSize];
							dis.readFully(data);
							break;
					}

					putEntry(ids[i], value);
					i++;

					if (length > 1)
						addProgress(2, 1);
				}
				else
				{
					skip += blockSize;
				}
			}

			dis.close();
		}
		catch (IOException ioe)
		{
			throw new RuntimeException();
		}

		if (i == pos) throw new RuntimeException();

		return i;
	}

	private static int[] loadEntries(int[] ids)
	{
		if (checkKey5 != SplashCanvas.table[5]) return null;

		if (ids.length > 0)
		{
			setCapacity(1, 2);

			ids = sortUnique(ids, 0xFF7FFF);

			addProgress(1, 1);

			ids = removeCached(ids);

			completeProgress(1);

			if (ids != null)
			{
				setCapacity(2, ids.length);

				for (int i = 0; i < ids.length; )
				{
					int id = ids[i];

					if ((id & (1 << 29)) != 0)
					{
						i = loadSegment(ids, i);
						continue;
					}

					putEntry(id, loadBytes(id, false));
					i++;
					addProgress(2, 1);
				}

				completeProgress(2);
			}
		}

		return ids;
	}

	public static char[] getChars(int id)
	{
		if (checkKey3 != SplashCanvas.table[3]) return null;
		if (testLocalisation && (id & (1 << 29)) != 0 && (id & (0xFF << 16)) == (0xFF << 16))
			return String.valueOf(id).toString().toCharArray();

		if (id == 32767 || id == 0) return null;

		Object entry = findEntry(id);
		if (entry == null)
		{
			loadEntries(new int[]{id});
			entry = findEntry(id);
		}

		return (char[])entry;
	}

	public static void registerId(int id)
	{
		if (checkKey0 != SplashCanvas.table[0]) return;
		if (id == 32767 || id == 0) return;

		if (pendingIds == null)
		{
			pendingIds = new int[Math.max(1 << 3, pendingCount >> 1)];
			pendingCount = 0;
		}

		pendingIds[pendingCount] = id;
		pendingCount++;

		int length = pendingIds.length;

		if (pendingCount >= length)
		{
			int[] temp = new int[length << 1];
			System.arraycopy(pendingIds, 0, temp, 0, length);
			pendingIds = temp;
		}
	}

	public static void flushRegistered()
	{
		if (checkKey2 != SplashCanvas.table[2]) return;
		resetProgress();

		if (pendingIds == null) return;

		setCapacity(0, pendingCount);

		int[] ids = flattenIntArrays(pendingIds, 0, pendingCount);

		completeProgress(0);

		pendingCount = 0;

		loadedIds = loadEntries(ids);
	}

	public static void releaseLoaded()
	{
		if (checkKey5 != SplashCanvas.table[5]) return;
		if (loadedIds != null)
		{
			for (int i = loadedIds.length - 1; i >= 0; i--)
				releaseEntry(loadedIds[i]);

			loadedIds = null;
		}

	}

	private static void waitWhileLoadingPaused()
	{
		if (checkKey5 != SplashCanvas.table[5]) return;
		while (isLoadingPaused)
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException ie)
			{
			}
	}

	private static void setLoadingPaused(boolean flag)
	{
		if (checkKey0 != SplashCanvas.table[0]) return;
		isLoadingPaused = flag;
	}

	// The entry type is kept in bits 24-28 of an id.
	public static int getEntryType(int id)
	{
		if (checkKey0 != SplashCanvas.table[0]) return 0;
		return id & 0x1f000000;
	}

	// The low 15 bits of an id name the resource.
	private static int getEntryId(int id)
	{
		if (checkKey4 != SplashCanvas.table[4]) return 0;
		return id & ((1 << 15) - 1);
	}

	private static void addItem(char[] src, int srcLen, char[] addendum, int spaceSz)
	{
		if (checkKey4 != SplashCanvas.table[4]) return;
		int pos = 0;
		if (srcLen == -1)
			srcLen = charArrayLength(src);

		char[] label = itemLabels[itemCount];
		System.arraycopy(src, 0, label, pos, srcLen);
		pos += srcLen;
		label[pos] = '\0';

		if (addendum != null)
		{
			int addendumLength = charArrayLength(addendum);

			for (int i = 0; i < 4; i++)
				label[pos++] = ' ';

			label[pos++] = '<';
			label[pos++] = ' ';
			System.arraycopy(addendum, 0, label, pos, addendumLength);
			pos += addendumLength;
			label[pos++] = ' ';
			label[pos++] = '>';
			label[pos] = '\0';
		}

		itemActions[itemCount++] = spaceSz;
	}

	public static int loopModel;
	public static int loopStep;
	public static boolean running;
	public static int viewWidth;
	public static int viewHeight;
	public static boolean availableFinish;
	public static int demoLevelLimit;
	public static int statsValue;
	public static boolean autoMove;
	public static boolean loadStarted;
	public static int loadStage;
	public static char[] ginRules;
	public static char[] oklahomaRules;
	public static char[] rummy500Rules;
	public static char[] rummy500PlusRules;
	public static int previousSelection;
	public static int cursorSlot;
	public static int cellSize;
	public static int pendingCursor;
	public static int maxItemWidth;
	public static int visibleRows;
	public static int firstRow;
	public static int menuTime;
	public static boolean loading;
	public static boolean cursorMoved;
	public static int defaultOption;
	public static int backOption;
	public static int[] stateStack;
	public static int stackDepth;
	public static boolean adjustableItems;
	public static int savedDestination;
	public static boolean firstEntry;
	public static int pageKey;
	public static boolean ended;
	public static boolean canContinue;
	public static int skillLevel;
	public static int lowCardPoints;
	public static int resultPage;
	public static int cursorCount;
	public static int resultsMusic;
	public static boolean demoExpired;
	public static int layoutVariant;
	public static boolean flipSetting;

	private static void addText(final int textId, final int action) {
		if (checkKey1 != SplashCanvas.table[1]) {
			return;
		}

		addItem(getChars(textId), -1, null, action);
	}

	private static void addTextChars(final int textId, final char[] replaceChars, final int action) {
		if (checkKey7 != SplashCanvas.table[7]) {
			return;
		}

		addItem(getChars(textId), -1, replaceChars, action);
	}

	private static void addChars(final char[] chars, final int action) {
		if (checkKey1 != SplashCanvas.table[1]) {
			return;
		}

		addItem(chars, chars.length, null, action);
	}

	// Saves the current state and cursor, then switches to state
	private static void pushState(final int state) {
		if (checkKey1 != SplashCanvas.table[1]) {
			return;
		}

		// Applies any state queued by an earlier queueState first, so the screen saved on the stack
		// is the one really shown, not the one it is leaving.
		applyPendingState();

		// No bound check on stackDepth: pushing more screens than screenStack and cursorStack
		// hold throws ArrayIndexOutOfBoundsException.
		screenStack[stackDepth] = screenState;
		cursorStack[stackDepth] = cursorSlot;
		stackDepth++;

		openState(state);
	}

	private static void popState(final int count) {
		if (checkKey1 != SplashCanvas.table[1]) {
			return;
		}

		// Removes count - 1 entries here and the last in popOne, so popState(2) drops two saved
		// screens and restores the older one. Passing count below 1 raises stackDepth instead of
		// lowering it.
		stackDepth -= count - 1;
		popOne();
	}

	private static void popOne() {
		if (checkKey3 != SplashCanvas.table[3]) {
			return;
		}

		panelVisible = false;
		// A queued state is applied before popping so the pop restores relative to the latest
		// screen and the queued switch is not lost; the popped entry then overrides it through
		// queueState.
		applyPendingState();

		// With stackDepth already 0 this reads index -1 and throws; callers pop only after a
		// matching pushState.
		stackDepth--;
		queueState(screenStack[stackDepth], cursorStack[stackDepth]);
	}

	private static void openState(final int state) {
		if (checkKey4 != SplashCanvas.table[4]) {
			return;
		}

		// A new screen always opens with cursor slot 0.
		queueState(state, 0);
	}

	private static void queueState(final int state, final int cursor) {
		if (checkKey3 != SplashCanvas.table[3]) {
			return;
		}

		// Only queues the switch: pendingScreen of 0 means nothing pending, so state 0 can never be
		// queued. applyPendingState copies it into screenState at the next update.
		pendingScreen = state;
		pendingCursor = cursor;
	}

	private static void addSkillItem() {
		if (checkKey2 != SplashCanvas.table[2]) {
			return;
		}

		int textId = 1644101897;

		switch (skillLevel) {
			case 1: { textId = 1644101898; break; }
			case 2: { textId = 1644101899; break; }
			default: break;
		}

		addTextChars(1644101894, getChars(textId), 13);
	}

	private static void addLowCardPointsItem() {
		if (checkKey7 != SplashCanvas.table[7]) {
			return;
		}

		int textId = 1644101900;

		switch (lowCardPoints) {
			case 5: { textId = 1644101901; break; }
			default: break;
		}

		addTextChars(1644101895, getChars(textId), 14);
	}

	// Rebuilds the menu items for the current screen state
	private static void buildItems() {
		if (checkKey3 != SplashCanvas.table[3]) {
			return;
		}

		// firstEntry stays true until the end of the next updateState, which lets state 36 skip
		// popping on the tick it was built.
		firstEntry = true;
		previousSelection = cursorSlot;
		loading = false;
		itemCount = 0;
		cursorMoved = true;
		menuTime = 0;
		menuTitleId = 0;
		adjustableItems = false;
		defaultOption = 1;
		backOption = 1;
		resetTextBuffer();
		int mode = 3;
		char[] title;
		char[] body;
		int buttons;

		// States without a case, and those that only set mode, leave the item list empty.
		switch (screenState) {
			case 1: {
				menuTitleId = 1644101907;
				if (isDemoMode()) {
					addChars(demoMenuText, 1110);
				}
				if (canContinue) {
					addText(1644101908, isDemoMode() && demoExpired ? 1109 : 1009);
				}
				addText(1644101909, isDemoMode() && demoExpired ? 1109 : 1006);
				addText(1644101910, isDemoMode() && demoLevelLimit == 1 ? 1111 :
						(isDemoMode() && demoExpired ? 1109 : (canContinue ? 1010 : 4)));
				addText(1644101911, 1008);
				addText(1644101921, isDemoMode() && demoExpired ? 1109 : 1032);

				if (extraMenuText != null) {
					addChars(extraMenuText, 1000 + (extraUrl != null ? 101 : 102));
				}
				addText(1644101912, 1004);
				addText(1644101913, 1013);
				if (cheatsEnabled) {
					addText(1644102049, 1020);
				}
				addText(1644101914, 1);
				break;
			}
			case 2:
				showMessage(getChars(1644101914), getChars(1644101927), 2);
				defaultOption = 2;
				break;
			case 3:
				menuTitleId = 1644101915;
				addText(1644101916, 23);
				addText(1644101912, 1033);
				addText(1644101913, 1013);
				addText(1644101907, 1007);
				backOption = 23;
				break;
			case 4:
			case 33:
				menuTitleId = 1644101912;
				adjustableItems = true;
				addTextChars(1644101918, getChars(AudioPlayer.enabled ? 1644101892 : 1644101893), 3);
				if (screenState == 4) {
					addText(1644101931, 1011);
				}
				break;
			case 5:
				menuTitleId = 1644101910;
				skillLevel = 0;
				lowCardPoints = 0;
				addText(1644101902, 1026);
				addText(1644101903, 1027);
				addText(1644101904, 1028);
				addText(1644101905, 1029);
				break;
			case 6:
				skillLevel = 0;
				lowCardPoints = 0;
				menuTitleId = 1644101909;
				addText(1644101906, 5);
				addText(1644101902, 6);
				break;
			case 7:
				showMessage(getChars(1644101919), getChars(1644101928), 2);
				defaultOption = 7;
				break;
			case 8:
				resetTextBuffer();
				appendText(1644102031);
				appendChar('`');
				appendInt(gamesWon);
				appendChar('~');
				appendText(1644102032);
				appendChar('`');
				appendInt(gamesLost);
				title = getChars(1644101911);
				body = textBuffer;
				buttons = 0;
				showMessage(title, body, buttons);
				break;
			case 9:
				showMessage(getChars(1644101908), getChars(1644101929), 2);
				defaultOption = 8;
				break;
			case 10:
				showMessage(getChars(1644101889), getChars(1644101930), 2);
				defaultOption = 4;
				break;
			case 11:
				showMessage(getChars(1644101931), getChars(1644102033), 2);
				defaultOption = 9;
				break;
			case 12:
				title = getChars(1644101890);
				body = getChars(1644101932);
				buttons = 1;
				showMessage(title, body, buttons);
				break;
			case 13:
				menuTitleId = 1644101913;
				addText(1644101920, 1018);
				addText(1644101922, 1017);
				addText(1644101923, 1014);
				break;
			case 14:
				appendString("HOYLE Rummy 4in1 PRO");
				appendChar('~');
				appendText(1644101943);
				appendChar(' ');
				appendString(midletVersion);
				appendChar('~');
				appendText(1644101944);
				appendInt(highScore);
				title = getChars(1644101923);
				body = textBuffer;
				buttons = 0;
				showMessage(title, body, buttons);
				break;
			case 16:
				showMessage(getChars(1644101924), getChars(1644101927), 2);
				defaultOption = 10;
				break;
			case 17:
				menuTitleId = 1644101922;
				addText(1644101902, 1021);
				addText(1644101903, 1022);
				addText(1644101904, 1023);
				addText(1644101905, 1024);
				addText(1644101909, 1025);
				break;
			case 18:
				title = getChars(1644101920);
				body = getChars(1644101945);
				buttons = 0;
				showMessage(title, body, buttons);
				break;
			case 20:
				if (cheatsEnabled) {
					menuTitleId = 1644102049;
					adjustableItems = true;
					int iconId = 1644102050;
					switch (gameVariant) {
						case 1: {
							iconId = 1644102051;
							break;
						}
						default:
							break;
					}
					addTextChars(1644102052, getChars(iconId), 11);
					addTextChars(1644102053, getChars(aiKnockDisabled ? 1644102054 : 1644102055), 12);
				}
				break;
			case 21:
				if (slowHandset) {
					wrappedLines = rulesLineCounts[0];
					showMessage(getChars(1644101902), blankText, 0, false);
					// Copies a fixed 2501 chars, so wrappedText and each of ginRules to rummy500PlusRules must
					// hold at least that many or arraycopy throws.
					System.arraycopy(ginRules, 0, wrappedText, 0, 2501);
				} else {
					title = getChars(1644101902);
					body = getChars(1644102034);
					buttons = 0;
					showMessage(title, body, buttons);
				}
				break;
			case 22:
				if (slowHandset) {
					wrappedLines = rulesLineCounts[1];
					showMessage(getChars(1644101903), blankText, 0, false);
					System.arraycopy(oklahomaRules, 0, wrappedText, 0, 2501);
				} else {
					title = getChars(1644101903);
					body = getChars(1644102035);
					buttons = 0;
					showMessage(title, body, buttons);
				}
				break;
			case 23:
				if (slowHandset) {
					wrappedLines = rulesLineCounts[2];
					showMessage(getChars(1644101904), blankText, 0, false);
					System.arraycopy(rummy500Rules, 0, wrappedText, 0, 2501);
				} else {
					title = getChars(1644101904);
					body = getChars(1644102036);
					buttons = 0;
					showMessage(title, body, buttons);
				}
				break;
			case 24:
				if (slowHandset) {
					wrappedLines = rulesLineCounts[3];
					showMessage(getChars(1644101905), blankText, 0, false);
					System.arraycopy(rummy500PlusRules, 0, wrappedText, 0, 2501);
				} else {
					title = getChars(1644101905);
					body = getChars(1644102037);
					buttons = 0;
					showMessage(title, body, buttons);
				}
				break;
			case 25:
				title = getChars(1644101909);
				body = getChars(1644101946);
				buttons = 0;
				showMessage(title, body, buttons);
				break;
			case 26:
				adjustableItems = true;
				menuTitleId = 1644101925;
				gameKind = 0;
				addSkillItem();
				addTextChars(1644101896, intToChars(targetScore), 15);
				break;
			case 27:
				adjustableItems = true;
				menuTitleId = 1644101925;
				gameKind = 1;
				addSkillItem();
				break;
			case 28:
				adjustableItems = true;
				menuTitleId = 1644101925;
				gameKind = 2;
				addSkillItem();
				addLowCardPointsItem();
				break;
			case 29:
				adjustableItems = true;
				menuTitleId = 1644101925;
				gameKind = 3;
				addSkillItem();
				addLowCardPointsItem();
				break;
			case 32:
				menuTitleId = 1644101921;
				addText(1644101902, 20);
				addText(1644101904, 21);
				break;
			case 35:
				backOption = 0;
				defaultOption = 0;
				showScroller = true;
				showResultsPage();
				CardTable.setPendingMusic(resultsMusic);
				break;
			case 36:
				stepScript();
				break;
			case 100:
				showMessage(getChars(1644102041), getChars(1644102040), 3);
				loadStageCount = CardTable.stageCount;
				loading = true;
				defaultOption = 0;
				backOption = 0;
				mode = 0;
				break;
			case 101:
				showMessage(extraMenuText, extraConfirmText, 2);
				defaultOption = -3;
				break;
			case 102:
				title = extraMenuText;
				body = extraText;
				buttons = 1;
				showMessage(title, body, buttons);
				break;
			// Falls through on purpose so state 105 also sets mode 0 after its extra calls.
			case 105:
				CardTable.setPendingMusic(184549862);
				initIntro();
				// fall through
			case 103:
			case 104:
			case 114:
				mode = 0;
				break;
			case 106:
				showMessage(getChars(1644102047), getChars(1644102048), 2);
				backOption = -2;
				defaultOption = -1;
				mode = 1;
				break;
			case 107:
				menuTitleId = 0;
				addText(0, 29);
				addText(0, 26);
				addText(0, 27);
				addText(0, 28);
				break;
			case 108:
				title = getChars(0);
				body = Game_HOYLE3_1P.charBuffer;
				buttons = 0;
				showMessage(title, body, buttons);
				break;
			case 109:
				showMessage(null, demoText, 0);
				defaultOption = 30;
				break;
			case 110:
				// Throws NullPointerException if demoType is null.
				if (demoType.equals("non-push")) {
					title = demoMenuText;
					body = demoPushText;
					buttons = 0;
					showMessage(title, body, buttons);
					break;
				}
				showMessage(demoMenuText, demoConfirmText, 2);
				defaultOption = 31;
				break;
			case 111:
				showMessage(null, demoUnavailableText, 0);
				defaultOption = 30;
				break;
			case 112:
				mode = 1;
				backOption = 0;
				defaultOption = 0;
				title = getChars(1644101908);
				body = getChars(0);
				buttons = 1;
				showMessage(title, body, buttons);
				break;
			case 113:
				mode = 1;
				backOption = 0;
				defaultOption = 0;
				title = getChars(1644101908);
				// lastErrorText must be non-null here.
				body = lastErrorText.toCharArray();
				buttons = 1;
				showMessage(title, body, buttons);
				break;
			default:
				break;
		}

		// Widest item label, measured after all items are added, so the layout can size to it.
		maxItemWidth = 0;
		for (int slot = 0; slot < itemCount; slot++) {
			maxItemWidth = Math.max(maxItemWidth, measureText(itemLabels[slot]));
		}

		setSoftKeys(mode);
		// Wraps an out-of-range cursor: negative goes to the last item, past the end goes to the
		// first. With itemCount 0 both checks leave it at 0.
		if (cursorSlot < 0) {
			cursorSlot = itemCount - 1;
		}
		if (cursorSlot >= itemCount) {
			cursorSlot = 0;
		}
	}

	private static void startChosenGame() {
		if (checkKey7 != SplashCanvas.table[7]) {
			return;
		}

		// Drops the two menu screens above the options screen before starting the chosen game.
		popState(2);
		startGameKind(gameKind);
		requestAppState(2);
	}

	private static boolean applyPendingState() {
		if (checkKey1 != SplashCanvas.table[1]) {
			return false;
		}

		// Returns true only when a switch happened, which tells updateState to rebuild the items
		// through buildItems.
		if (pendingScreen != 0) {
			screenState = pendingScreen;
			cursorSlot = pendingCursor;
			pendingScreen = 0;
			return true;
		}
		return false;
	}

	private static void reloadAll() {
		if (checkKey5 != SplashCanvas.table[5]) {
			return;
		}

		initArrays();
		allocateHandArrays();
		loadSaveData();
	}

	private static void updateState(int elapsed) {
		if (checkKey7 != SplashCanvas.table[7]) {
			return;
		}

		int action = 0;
		int dir = 0;

		menuTime += elapsed;
		// Pending switches are applied before this tick's input, so a key press acts on the new
		// screen's items.
		if (applyPendingState()) {
			buildItems();
		}
		if (panelVisible) {
			updatePanel(elapsed);
		}
		menu: switch (screenState) {
			case 35:
				if ((flagBits & 0x40) != 0) {
					menuTime = 0;
					pageKey = 64;
					// Adding rowCount - 1 instead of subtracting 1 keeps the result
					// non-negative, so from 0 it wraps to rowCount - 1. Needs rowCount above
					// 0 or the modulo throws ArithmeticException.
					resultPage = (resultPage + rowCount - 1) % rowCount;
					showResultsPage();
					break;
				}
				if ((flagBits & 0x20) != 0) {
					menuTime = 0;
					pageKey = 32;
					resultPage = (resultPage + 1) % rowCount;
					showResultsPage();
					break;
				}
				// 0x400010 is the select mask and 0x2200000 the back mask, as used in the default
				// branch; in a tutorial both go to state 36 while a step text is still to be shown.
				if ((flagBits & 0x400010) != 0) {
					if (isTutorial() && stepTextDue) {
						openState(36);
						break;
					}
					popOne();
					if (ended) {
						requestAppState(2);
						newGameRequested = true;
						break;
					}
					requestAppState(2);
					nextHandRequested = true;
					break;
				}
				if ((flagBits & 0x2200000) != 0) {
					if (isTutorial() && stepTextDue) {
						openState(36);
						break;
					}
					popOne();
					if (!ended) {
						requestAppState(2);
						nextHandRequested = true;
					}
				}
				break;
			case 36:
				if (!firstEntry) {
					popOne();
				}
				break;
			case 100:
				if (loading) {
					// Runs once when the last load stage finishes; until then only the stage
					// number is copied for display.
					if (CardTable.loadNextStage()) {
						panelVisible = false;
						registerId(621347240);
						if (cheatsEnabled) {
							registerId(621347242);
						}
						flushRegistered();
						releaseLoaded();
						if (slowHandset) {
							for (int i = 0; i < 4; i++) {
								prepareBuffer(i);
							}
						}
						reloadAll();
						CardTable.releaseHeaders();
						CardTable.setPendingMusic(184549863);
						// In demo mode the game is marked ended once useDemoStart (the starts left)
						// reaches 0 or less.
						if (isDemoMode() && useDemoStart() <= 0) {
							demoExpired = true;
						}
						openState(1);
					} else {
						loadStage = CardTable.stage;
					}
				}
				break;
			case 103:
				// Waits 2500 ms of idle time unless a key is held, then moves on; any key skips
				// the wait.
				if (menuTime < 2500 && flagBits == 0) {
					break;
				}
				openState(100);
				break;
			case 104:
				if (menuTime < 2500 && flagBits == 0) {
					break;
				}
				openState(103);
				break;
			case 105:
				updateIntro(elapsed);
				if (isIntroFinished()) {
					openState(104);
				}
				break;
			case 112:
				if ((flagBits & 0x400010) != 0) {
					requestAppState(2);
					newGameRequested = true;
					popOne();
				}
				break;
			case 113:
				if ((flagBits & 0x400010) != 0) {
					popOne();
				}
				break;
			case 114:
				advanceLoadStep();
				if (inputState >= 100) {
					CardTable.setPendingMusic(184549863);
					openState(1);
				}
				break;
			default: {
				if ((flagBits & 0x100) != 0) {
					if (!panelVisible && itemCount > 1) {
						previousSelection = cursorSlot;
						// Same wraparound as above: slot 0 with 4 items moves to slot 3. The
						// itemCount > 1 check keeps the modulo away from zero items and skips
						// moves on a single item.
						cursorSlot = (cursorSlot + itemCount - 1) % itemCount;
						cursorMoved = false;
						menuTime = 0;
					}
				} else if ((flagBits & 0x80) != 0) {
					if (!panelVisible && itemCount > 1) {
						previousSelection = cursorSlot;
						cursorSlot = (cursorSlot + 1) % itemCount;
						cursorMoved = false;
						menuTime = 0;
					}
				} else if ((flagBits & 0x400010) != 0) {
					if (itemCount > 0 && !panelVisible) {
						// With items present the chosen action comes from itemActions for the
						// cursor slot; without items, or while panelVisible, the default or back
						// option is used instead.
						action = itemActions[cursorSlot];
					} else {
						action = defaultOption;
						// With panelButtons 2 and panelChoice 1, select acts as back.
						if (panelButtons == 2 && panelChoice == 1) {
							action = backOption;
						}
					}
				} else if ((flagBits & 0x40) != 0 && adjustableItems) {
					dir = -1;
					action = itemActions[cursorSlot];
				} else if ((flagBits & 0x20) != 0 && adjustableItems) {
					dir = 1;
					action = itemActions[cursorSlot];
				} else if ((flagBits & 0x2200000) != 0 && screenState != 106) {
					action = backOption;
				}

				// Scrolls the visible window so the cursor stays inside it: with visibleRows 5 and
				// cursorSlot 7, firstRow becomes 3.
				if (cursorSlot < firstRow) {
					firstRow = cursorSlot;
				}
				if (cursorSlot >= firstRow + visibleRows) {
					firstRow = cursorSlot - visibleRows + 1;
				}

				// actions above 1000 open the screen state (action - 1000)
				if (action > 1000 && dir == 0) {
					pushState(action - 1000);
					break;
				}

				String label;
				switch (action) {
					case -3:
						label = extraUrl;
						break;
					case -2:
						setSoftKeys(0);
						panelVisible = false;
						AudioPlayer.setEnabled(false);
						openState(105);
						break menu;
					case -1:
						setSoftKeys(0);
						panelVisible = false;
						AudioPlayer.setEnabled(true);
						openState(105);
						break menu;
					// At the bottom of the stack this opens the confirm screen 2 instead of
					// popping an empty stack.
					case 1:
						if (stackDepth == 0) {
							pushState(2);
							break menu;
						}
						popOne();
						break menu;
					case 2:
						requestAppState(3);
						break menu;
					case 3:
						AudioPlayer.enabled = !AudioPlayer.enabled;
						if (AudioPlayer.enabled) {
							CardTable.setPendingMusic(184549868);
						} else {
							CardTable.stopMusic();
						}
						refreshItems();
						break menu;
					case 4:
						if (screenState == 10) {
							popOne();
							ended = true;
							requestSave();
						}
						pushState(5);
						break menu;
					case 5:
						popOne();
						startGameKind(4);
						requestAppState(2);
						break menu;
					case 6:
						popOne();
						startGameKind(5);
						requestAppState(2);
						break menu;
					case 7:
						// On screen 7 two levels are dropped, elsewhere one.
						if (screenState == 7) {
							popState(2);
							break menu;
						}
						popOne();
						break menu;
					case 8:
						popOne();
						loadSaveData();
						requestAppState(2);
						break menu;
					case 9:
						resetSaveData();
						requestSave();
						openState(12);
						break menu;
					case 10:
						startGameKind(gameKind);
						popState(2);
						requestSave();
						requestAppState(2);
						break menu;
					case 11:
						if (cheatsEnabled) {
							// Only two layout variants, so this alternates 0 and 1.
							gameVariant = (gameVariant + 1) % 2;
							refreshItems();
						}
						break menu;
					case 12:
						if (cheatsEnabled) {
							aiKnockDisabled = !aiKnockDisabled;
							refreshItems();
						}
						break menu;
					case 13:
						if (dir == 0) {
							startChosenGame();
							break menu;
						}
						// Adding 3 keeps the value non-negative when dir is -1, so skillLevel cycles
						// 0, 1, 2 in both directions.
						skillLevel = (skillLevel + dir + 3) % 3;
						refreshItems();
						break menu;
					case 14:
						if (dir == 0) {
							startChosenGame();
							break menu;
						}
						// Toggles lowCardPoints between 0 and 5; other starting values flip to 5 minus
						// themselves.
						lowCardPoints = 5 - lowCardPoints;
						refreshItems();
						break menu;
					case 15:
						if (dir == 0) {
							startChosenGame();
							break menu;
						}
						// Cycles targetScore through 100, 200, 300 with wraparound. Example: 300
						// with dir 1 gives ((3 - 1 + 1 + 3) % 3 + 1) * 100 = 100; 100 with dir -1
						// gives 300. A value that is not a multiple of 100 is rounded down by the
						// division.
						targetScore = ((targetScore / 100 - 1 + dir + 3) % 3 + 1) * 100;
						refreshItems();
						break menu;
					case 17:
						focusTimer = 0;
						CardTable.designInUse = cellSize;
						popState(2);
						requestSave();
						break menu;
					case 18:
						unlock(cellSize);
						requestSave();
						popOne();
						break menu;
					case 19:
						CardTable.designInUse = savedDestination;
						popOne();
						break menu;
					case 20:
						popOne();
						startGameKind(6);
						requestAppState(2);
						break menu;
					case 21:
						popOne();
						startGameKind(7);
						requestAppState(2);
						break menu;
					case 22:
						// Steps chipTotal by 1000 in the pressed direction and clamps at 0; there
						// is no upper limit.
						chipTotal += dir < 0 ? -1000 : 1000;
						if (chipTotal < 0) {
							chipTotal = 0;
						}
						refreshItems();
						break menu;
					case 23:
						setSoftKeys(0);
						popOne();
						requestAppState(2);
						break menu;
					case 24:
						focusTimer = 0;
						popOne();
						break menu;
					case 25:
						popState(2);
						break menu;
					case 30:
						popOne();
						pushState(110);
						break menu;
					case 31:
						label = demoUrl;
						break;
					default:
						break menu;
				}
				// Only the -3 and 31 cases reach this; every other case leaves through break menu.
				openUrlAndExit(label);
				break;
			}
		}
		// Cleared after every update, so firstEntry is true for exactly one update after a
		// rebuild.
		firstEntry = false;
	}

	public static boolean isReady() {
		if (checkKey3 != SplashCanvas.table[3]) {
			return false;
		}

		// Always false once the key matches as well.
		return false;
	}


    public static Sprite splash;
    public static int levelY;
    public static int elapsedSeconds;
    public static int centerY;
    public static int centerX;
    public static char[] dateString;
    public static String nextScreenName;
    public static String scoreLabel;
    public static int timerValue;
    public static boolean demoTriggered;
    public static int loadStep;
    public static boolean loadPaused;
    public static int[] scoreTable;
    public static boolean showScroller;
    public static int wrappedLineCount;
    public static int visibleTextLines;
    public static int textScrollMax;
    public static int textBottom;
    public static char[] wrapBuffer;
    public static int balance;
    public static int screenId;
    public static int highlightedItem;
    public static int shopItem;
    public static int titleTextId;
    public static char[][] menuLabels;
    public static int menuLabelWidth;
    public static int menuTimer;
    public static boolean painted;
    public static boolean fadingOut;
    public static int keysDown;
    private static int textAreaHeight;
    public static int currentPlayer;
    public static int currentCard;
    public static int bestRunCount;
    public static int bestSetCount;
    // Number of suits in a 4-bit suit mask: a set of one rank in those suits holds that many cards.
    private static final String suitCounts = "\0\1\1\2\1\2\2\3\1\2\2\3\2\3\3\4";
    public static int deadwoodCount;
    public static int moveCardCount;
    public static int bestScore;
    public static int[] runStarts;
    public static int[] runLengths;
    public static int[] setMasks;
    public static int[] setRanks;
    public static int[] layoffCards;
    public static int[] layoffValues;
    public static int[] layoffMelds;
    public static int[] openCards;
    public static int[] bestRunStarts;
    public static int[] bestRunLengths;
    public static int[] bestSetMasks;
    public static int[] bestSetRanks;
    public static int[] bestLayoffCards;
    public static int[] bestLayoffValues;
    public static int[] bestLayoffMelds;
    public static int[] deadwoodCards;
    public static int[] moveCards;
    public static int[] moveSetIndex;
    public static int[] moveRunIndex;
    public static int[] rankCounts;
    public static int[] rankBudget;
    public static boolean[] cardSeen;
    public static int[] candidateScores;
    private static byte[] scratchBytes;
    public static int scrollerTitleId;
    public static boolean complete;
    public static int[] cardCounts;
    public static int tamperKey0 = 60565;
    public static int tamperKey1 = 56639;
    public static int tamperKey2 = 53923;
    public static int tamperKey3 = 37593;
    public static int tamperKey4 = 39147;
    public static int tamperKey5 = 42221;

    public static int getItemHeight() {
        if (tamperKey1 != SplashCanvas.table[1])
            return 0;

        return getTopOffset() + 3;
    }

    // Fills a triangle one row at a time; the sign of aSpan picks the direction.
    private static void fillTriangle(Graphics aGraphics, int aX, int aY, int aSpan, int aColor)
    {
        if (tamperKey5 != SplashCanvas.table[5])
            return;

        int aWidth = 0;
        int aHeight = aSpan;
        aGraphics.setColor(aColor);
        while (aHeight != 0) {
            aGraphics.fillRect(aX - aWidth, aY, aWidth * 2 + 1, 1);
            aWidth++;
            if (aHeight > 0) {
                aHeight--;
                aY++;
            } else {
                aHeight++;
                aY--;
            }
        }
    }

    private static void paintMenu(Graphics g) {
        if (tamperKey4 != SplashCanvas.table[4])
            return;

        painted = true;
        switch (screenState) {
            case 0:
                return;
            case 100:
                CardTable.drawBackground(g);
                return;
            case 103:
                fillScreen(g, 0);
                CardTable.headerLeft.paint(g, centerX, centerY, 3);
                return;
            case 104:
                fillScreen(g, 10790584);
                CardTable.headerRight.paint(g, centerX, centerY, 3);
                return;

            case 105:
                paintIntro(g);
                return;

            default: {
                if ((screenState == 35) && 
                        showScroller) {
                    CardTable.drawSplash(g, getChars(rowTitleId));

                    paintColumns(g, true);

                    int progress = 0;
                    if ((pageKey & 0x40) != 0)
                        progress = -1 - menuTime / 100;
                    else
                        if ((pageKey & 0x20) != 0)
                            progress = 1 + menuTime / 100;

                    CardTable.drawArrows(g, progress);
                } else {
                    CardTable.drawBackground(g);
                    CardTable.drawMessageBox(g, getChars(menuTitleId));
                }

                paintSoftKeys(g, CardTable.softKeyImage);

                if (isReady()) {
                    int aBarMaxUp = screenWidth - centerX;
                    int lw = CardTable.extraImage.width;
                    int lh = CardTable.extraImage.height;

                    CardTable.extraImage.paint(g, screenWidth, 0, 0x18);

                    drawTextWithAlign(g, CardTable.textFont, formatGroupedNumber(chipTotal),
                            screenWidth - 1,
                            0, 0x18);

                    int aThumbY = lh - 1;

                    aThumbY -= getTopOffset() * 3 / 2;
                    aThumbY -= CardTable.designPreviews[0].height;

                    CardTable.drawSelector(g,
                            screenWidth - 1 - CardTable.designPreviews[0].width - 3,
                            aThumbY, shopItem);

                    CardTable.drawDesignBack(g,
                            aBarMaxUp + 1,
                            aThumbY - 18, shopItem);

                    if (isUnlocked(shopItem)) {
                        drawTextWithAlign(g, CardTable.textFont,
                                getChars((CardTable.designInUse == shopItem)
                                        ? 1644101947 : 1644101948),
                                aBarMaxUp + lw / 2,
                                lh - 1, 0x21);
                    } else {
                        drawTextWithAlign(g, CardTable.textFont,
                                getChars(1644101949), aBarMaxUp + 1,
                                lh - 1, 0x24);
                        drawTextWithAlign(g, CardTable.textFont,
                                formatGroupedNumber(getCost(shopItem)),
                                screenWidth - 1,
                                lh - 1, 0x28);
                    }

                } else {
                    if (screenState == 5) {
                        CardTable.drawStatusBar(g);
                    } else {
                        if (screenState != 35) {
                            CardTable.drawFooter(g);
                        }
                    }
                }

                int aMenuHeight = getItemHeight();
                int itemY
                        = (screenHeight - ((aMenuHeight * Math.min(visibleRows, itemCount))
                                        - 3))
                        / 2;

                if (itemCount > 0) {
                    int aLimit = 24 + maxItemWidth + 8;
                    int slideX
                            = easeOut(0, aLimit,
                                    menuTime,
                                    500);

                    int cursorTop = itemY + (aMenuHeight - 3) / 2
                            - CardTable.cursorImage.height / 2
                            + ((cursorSlot - firstRow) * aMenuHeight);

                    if (slideX
                            - CardTable.cursorImage.width > 0) {
                        g.setColor(11370376);
                        g.fillRect(
                                0,
                                cursorTop,
                                (slideX - CardTable.cursorImage.width) + 1,
                                CardTable.cursorImage.height);
                    }

                    if (slideX
                            > 0) {
                        CardTable.cursorImage.paint(g, slideX, cursorTop, 24);
                    }

                    if (firstRow
                            > 0) {
                        fillTriangle(g, 12,
                                (itemY - aMenuHeight),
                                getTopOffset() - 0,
                                (cursorSlot == firstRow - 0) ? 16448250
                                        : 5791880);
                    }

                    if ((firstRow
                            + visibleRows) < itemCount) {
                        fillTriangle(g, 12,
                                itemY + (aMenuHeight * (visibleRows - 1))
                                        + getTopOffset() - 1 + aMenuHeight,
                                -getTopOffset() + 0,
                                (cursorSlot == (firstRow
                                                + visibleRows - 1 + 0)) ? 16448250
                                                : 5791880);
                    }

                    int aEnd = Math.min(itemCount, visibleRows + firstRow);
                    for (int aRow = firstRow; aRow < aEnd; aRow++) {
                        int fontIndex = 0;
                        if (aRow == cursorSlot) {
                            fontIndex = slideX * 4 / aLimit;
                        } else if (fadingOut) {
                            if (slideX >= aLimit) {
                                fadingOut = false;
                            } else {
                                fontIndex = 3 - slideX * 4 / aLimit;
                            }
                        }

                        drawText(g, CardTable.getFont(fontIndex),
                                itemLabels[aRow],
                                24,
                                itemY);
                        itemY += aMenuHeight;
                    }
                }
                return;
            }
        }
    }

    private static void refreshItems() {
        if (tamperKey2 != SplashCanvas.table[2])
            return;

        buildItems();
        menuTime = 500;
        fadingOut = false;
    }

    private static void prepareBuffer(int i) {
        if (tamperKey0 != SplashCanvas.table[0])
            return;

        int maxWidth = screenWidth - 12 - 6 - 2 - 3;

        switch (i) {
            case 0:
                textAreaHeight = screenHeight - 91;
                visibleTextLines = (textAreaHeight + getLineGap())
                        / getLinePitch() - 2;
                ginRules = new char[2500 + 1];
                wrapText(getChars(1644102034), maxWidth);
                System.arraycopy(wrappedText, 0, ginRules, 0,
                        2500 + 1);
                break;

            case 1:
                oklahomaRules = new char[2500 + 1];
                wrapText(getChars(1644102035), maxWidth);
                System.arraycopy(wrappedText, 0, oklahomaRules, 0,
                        2500 + 1);
                break;

            case 2:
                rummy500Rules = new char[2500 + 1];
                wrapText(getChars(1644102036), maxWidth);
                System.arraycopy(wrappedText, 0, rummy500Rules, 0, 2500 + 1);
                break;

            case 3:
                rummy500PlusRules = new char[2500 + 1];
                wrapText(getChars(1644102037), maxWidth);
                System.arraycopy(wrappedText, 0, rummy500PlusRules, 0,
                        2500 + 1);
                break;

            default:
                break;
        }
        rulesLineCounts[i] = wrappedLines;
    }

    private static void loadResources() {
        while (!CardTable.loadNextStage());
        registerId(621347240);
        if (cheatsEnabled) {
            registerId(621347242);
        }
        flushRegistered();
        releaseLoaded();
        if (slowHandset) {
            for (int i = 0; i < 4; i++) {
                prepareBuffer(i);
            }
        }
        reloadAll();
    }

    private static void advanceLoadStep() {
        if (tamperKey3 != SplashCanvas.table[3])
            return;

        if (loadPaused) {
            return;
        }

        switch (loadStep) {
            case 0:
                loadResources();
                break;

            case 10:
                CardTable.releaseHeaders();
                break;

            case 30:
                if ((isDemoMode())
                        && (useDemoStart() <= 0)) {
                    complete = true;
                }
                break;

            case 40:
            case 50:
            case 60:
            case 70:
                if (demoTriggered) {
                }
                break;

            case 80:
                getChars(1644101907);
                getChars(1644101908);
                getChars(1644101910);
                getChars(1644101909);
                getChars(1644101912);
                getChars(1644101911);
                getChars(1644101921);
                getChars(0);
                getChars(1644101913);
                getChars(1644102049);
                getChars(1644101923);
                getChars(1644102049);
                getChars(1644101914);
                break;

            case 90:
                getChars(1644102047);
                getChars(1644101915);
                getChars(1644101916);
                getChars(1644101917);
                getChars(1644101918);
                getChars(1644101931);
                getChars(1644101919);
                getChars(1644101920);
                getChars(1644101922);
                getChars(1644101924);
                getChars(1644101925);
                getChars(1644101926);
                break;

            case 100:
                getChars(1644101902);
                getChars(1644101903);
                getChars(1644101904);
                getChars(1644101905);
                getChars(1644101906);
                getChars(1644101894);
                getChars(1644101895);
                getChars(1644101897);
                getChars(1644101898);
                getChars(1644101899);
                getChars(1644101900);
                getChars(1644101901);
                break;

            default:
                break;
        }

        loadStep += 10;
    }

    private static void allocateHandArrays() {
        if (tamperKey3 != SplashCanvas.table[3])
            return;

        runStarts = new int[4 * 4 + 1];
        runLengths = new int[4 * 4 + 1];
        setMasks = new int[13];
        setRanks = new int[13];
        layoffCards = new int[4 * 7];
        layoffValues = new int[4 * 7];
        layoffMelds = new int[4 * 7];
        openCards = new int[4 * 13];
        bestRunStarts = new int[4 * 4 + 1];
        bestRunLengths = new int[4 * 4 + 1];
        bestSetMasks = new int[13];
        bestSetRanks = new int[13];
        bestLayoffCards = new int[4 * 7];
        bestLayoffValues = new int[4 * 7];
        bestLayoffMelds = new int[4 * 7];
        deadwoodCards = new int[4 * 13];
        moveCards = new int[4 * 13];
        moveSetIndex = new int[4 * 13];
        moveRunIndex = new int[4 * 13];
        rankCounts = new int[13];
        rankBudget = new int[4];
        cardSeen = new boolean[4 * 13];
        candidateScores = new int[4 * 13];
        cardValues = new int[4 * 13];
    }

    private static void analyzeHand(int aPlayer, int aWantCard, int aFlags) {
        if (tamperKey2 != SplashCanvas.table[2])
            return;

        currentPlayer = aPlayer;
        currentCard = aWantCard;
        runsFound = 0;
        setsFound = 0;
        bestRunCount = 0;
        bestSetCount = 0;
        bestLayoffCount = 0;
        moveCardCount = 0;
        deadwoodCount = 0;

        if ((cheatsEnabled)
                && ((aFlags & (1 << 0)) != 0)) {
            for (int n = cardCounts[aPlayer]; --n >= 0;) {
                cardFlags[aPlayer][n] = (1 << 0) | (1 << 1)
                        | (1 << 2);
            }
        }

        int requiredCard = -1;

        if ((aFlags & (1 << 1)) != 0) {
            requiredCard = aWantCard;
        }

        // Collect ranks held in at least three suits (counting the wanted card).
        for (int aRank = 0; aRank < 13; aRank++) {
            int aMask
                    = 0;
            int aSuitCount
                    = 0;

            for (int s = 4; --s >= 0;) {
                int aNeed
                        = (s * 13) + aRank;

                if ((aNeed == aWantCard) || (findCardIndex(aPlayer, aNeed) != -1)) {
                    aSuitCount++;
                    aMask |= (1 << s);
                }
            }

            if (aSuitCount >= 3) {
                setRanks[setsFound] = aRank;
                setMasks[setsFound] = aMask;
                setsFound++;
            }
        }

        // Collect runs of three or more cards per suit; aceRules bits decide how the ace wraps
        // (bit 0: ace low, bit 1: ace high, bit 2: round the corner), as in bestScoreForCard.
        for (int aSuit = 0; aSuit < 4; aSuit++) {
            int aStart
                    = 0;
            int aEnd
                    = 13;

            if ((aceRules & 0x01) == 0) {
                aStart++;
            }

            if ((aceRules & 0x02) != 0) {
                aEnd++;

                if ((aceRules & 0x04) != 0) {
                    aEnd++;
                }
            }

            int aRunStart
                    = aStart;

            for (int aCount = aStart; aCount <= aEnd; aCount++) {
                int aNeed
                        = (aSuit * 13) + (aCount % 13);

                if ((aCount == aEnd)
                        || ((findCardIndex(aPlayer, aNeed) == -1)
                                && (aNeed != aWantCard))) {
                    int aRun
                            = aCount - aRunStart;

                    if (aRun >= 3) {
                        for (int aPix = 0; aPix < setsFound; aPix++) {
                            if ((setMasks[aPix] & (1 << aSuit)) != 0) {
                                int aSetRank
                                        = setRanks[aPix];

                                int aStartRank
                                        = (aRunStart % 13);
                                int aEndRank
                                        = ((aStartRank + aRun) - 1) % 13;

                                boolean aInRun = aStartRank <= aEndRank
                                        ? ((aSetRank >= aStartRank) && (aSetRank <= aEndRank))
                                        : ((aSetRank >= aStartRank) || (aSetRank <= aEndRank));

                                if (aInRun) {
                                    moveCards[moveCardCount] = (aSuit * 13) + aSetRank;
                                    moveSetIndex[moveCardCount] = aPix;
                                    moveRunIndex[moveCardCount] = runsFound;
                                    moveCardCount
                                            = moveCardCount + 1;
                                }
                            }
                        }

                        runStarts[runsFound] = (aSuit * 13) + aRunStart;
                        runLengths[runsFound] = aRun;
                        runsFound = runsFound + 1;
                    }

                    aRunStart = aCount + 1;
                }
            }
        }

        bestScore
                = Integer.MIN_VALUE;

        for (int aItem = 13; --aItem >= 0;) {
            rankCounts[aItem] = 0;
        }

        for (int aItem = 4; --aItem >= 0;) {
            rankBudget[aItem] = 0;
        }

        for (int aItem = 0; aItem < setsFound; aItem++) {
            rankCounts[setRanks[aItem]] = suitCounts
                    .charAt(setMasks[aItem]);
        }

        for (int aItem = 0; aItem < runsFound; aItem++) {
            rankBudget[runStarts[aItem] / 13] = Math
                    .max(0, ((runStarts[aItem] + runLengths[aItem]) % 13) - runLengths[aItem]);
        }
        searchArrangements(0, requiredCard);

        if ((cheatsEnabled)
                && ((aFlags & (1 << 0)) != 0)) {
            byte[] aCardFlags = cardFlags[aPlayer];

            for (int aPix = 0; aPix < bestSetCount; aPix++) {
                int aPiRank
                        = bestSetRanks[aPix];

                for (int aSuit = 0; aSuit < 4; aSuit++) {
                    if ((bestSetMasks[aPix] & (1 << aSuit)) != 0) {
                        aCardFlags[findCardIndex(aPlayer, (aSuit * 13) + aPiRank)] = 1 << 1;
                    }
                }
            }

            for (int aPix = 0; aPix < bestRunCount; aPix++) {
                int aSuit
                        = bestRunStarts[aPix] / 13;
                int aStartRank
                        = (bestRunStarts[aPix] % 13);
                int aRunLen
                        = bestRunLengths[aPix];
                int aRank
                        = aStartRank;

                for (int aRun = aRunLen; --aRun >= 0;) {
                    aCardFlags[findCardIndex(aPlayer, (aSuit * 13) + aRank)] = 1 << 0;
                    aRank = (aRank + 1) % 13;
                }
            }

            for (int aPix = 0; aPix < bestLayoffCount; aPix++) {
                aCardFlags[findCardIndex(aPlayer, bestLayoffCards[aPix])] = 0;
            }

            for (int aSuit = 0; aSuit < deadwoodCount; aSuit++) {
                aCardFlags[findCardIndex(aPlayer, deadwoodCards[aSuit])] = 1 << 2;
            }
        }
    }

    private static boolean hasRankInSuit(int card, int rank, int suits) {
        if (tamperKey2 != SplashCanvas.table[2])
            return false;

        if ((card % 13)
                == rank) {
            if ((suits & (1 << (card / 13)))
                    != 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInCyclicRange(int card, int start, int length) {
        if (tamperKey3 != SplashCanvas.table[3])
            return false;

        if ((length > 0) && ((card / 13)
                == (start / 13))) {
            int aStartRank
                    = (start % 13);
            int aEndRank
                    = ((start + length) - 1) % 13;
            int aCardRank
                    = (card % 13);

            if (aStartRank < aEndRank) {
                if ((aCardRank < aStartRank)
                        || (aCardRank > aEndRank)) {
                    return false;
                }
            } else if ((aCardRank < aStartRank)
                    && (aCardRank > aEndRank)) {
                return false;
            }
            return true;
        }

        return false;
    }




























	public static int bestLayoffCount;




	public static int aceRules;



























	public static int textLength;













	public static int takenDiscard;



	public static int[] cardOffsets;

	public static int guard0 = 60565;

	public static int guard1 = 56639;

	public static int guard2 = 53923;

	public static int guard3 = 37593;

	public static int guard4 = 39147;

	public static int guard5 = 42221;

	public static int guard6 = 27031;

	public static int guard7 = 9911;

	// Recursive search over the move list: once every move has been tried, the current
	// arrangement is scored and kept when it beats the best one found so far.
	private static void searchArrangements(int index, int requiredCard) {
		if (guard6 != SplashCanvas.table[6]) {
			return;
		}
		if (index == moveCardCount) {
			int currentScore = 0;
			for (int i = 0; i < runsFound; i++) {
				int start = runStarts[i];
				int end = start + runLengths[i];
				for (int j = start; j < end; j++) {
					currentScore += cardValue(j, (j == start));
				}
			}
			for (int i = 0; i < setsFound; i++) {
				currentScore += ((cardValue(setRanks[i],
					false)) * suitCounts.charAt(setMasks[i]));
			}
			for (int i = 0; i < 52; i++) {
				cardSeen[i] = false;
			}
			for (int i = 0; i < runsFound; i++) {
				int loc = runStarts[i];
				int len = runLengths[i];
				while ((len--) > 0) {
					cardSeen[loc++] = true;
					if ((loc % 13) == 0) {
						loc -= 13;
					}
				}
			}
			for (int i = 0; i < setsFound; i++) {
				for (int j = 0; j < 4; j++) {
					if ((setMasks[i] & (1 << j)) != 0) {
						cardSeen[(j * 13) + setRanks[i]] = true;
					}
				}
			}
			int remainingCount = 0;
			for (int rank = 12; rank >= 0; rank--) {
				for (int suit = 0; suit < 4; suit++) {
					int c = (suit * 13) + rank;
					if (((findCardIndex(currentPlayer, c) != -1) || (c == currentCard))
						&& !(cardSeen[c])) {
						openCards[remainingCount++] = c;
					}
				}
			}
			int layoffCount = 0;
			for (int meld = 0; meld < meldCount; meld++) {
				if ((hasEqualRankRun(meld))
					&& ((cardTable[3][cardOffsets[meld]])
					% 13) == 0) {
					for (int i = 0; i < remainingCount; i++) {
						int rankToCheck = openCards[i];
						if ((rankToCheck % 13) == 0) {
							layoffCards[layoffCount] = rankToCheck;
							layoffValues[layoffCount] = cardValue(
								rankToCheck, false);
							layoffMelds[layoffCount++] = meld;
							openCards[i] = openCards[--remainingCount];
						}
					}
				}
			}
			for (int meld = 0; meld < meldCount; meld++) {
				if (hasDifferentRankRun(meld)) {
					int meldLength = spanLength(meld);
					int meldSuit = (cardTable[3][cardOffsets[meld]])
						/ 13;
					int lowRank = (cardTable[3][cardOffsets[meld]])
						% 13;
					int highRank = ((lowRank + meldLength)
						- 1) % 13;
					int nextRank;
					// extend the run upwards in the same suit
					boolean extendedUp = true;
					while (extendedUp && (highRank != 0)) {
						extendedUp = false;
						nextRank = (highRank + 1) % 13;
						for (int i = 0; i < remainingCount; i++) {
							int rankToCheck = openCards[i];
							if (((rankToCheck / 13) == meldSuit)
								&& ((rankToCheck % 13) == nextRank)) {
								layoffCards[layoffCount] = rankToCheck;
								layoffValues[layoffCount] = cardValue(
									rankToCheck, false);
								layoffMelds[layoffCount++] = meld;
								openCards[i] = openCards[--remainingCount];
								highRank = (highRank + 1) % 13;
								extendedUp = true;
								break;
							}
						}
					}
					// extend the run downwards in the same suit
					boolean extendedDown = true;
					while (extendedDown && (lowRank != 0)) {
						extendedDown = false;
						nextRank = ((lowRank
							+ 13) - 1) % 13;
						for (int i = 0; i < remainingCount; i++) {
							int rankToCheck = openCards[i];
							if (((rankToCheck / 13) == meldSuit)
								&& ((rankToCheck % 13) == nextRank)) {
								layoffCards[layoffCount] = rankToCheck;
								layoffValues[layoffCount] = cardValues[rankToCheck];
								layoffMelds[layoffCount++] = meld;
								openCards[i] = openCards[--remainingCount];
								lowRank = (nextRank = (((lowRank
									+ 13) - 1) % 13));
								extendedDown = true;
								break;
							}
						}
					}
				}
			}
			for (int meld = 0; meld < meldCount; meld++) {
				if (hasEqualRankRun(meld)) {
					int rankToCheck = (cardTable[3][cardOffsets[meld]])
						% 13;
					for (int i = 0; i < remainingCount; i++) {
						int k = openCards[i];
						if ((k % 13) == rankToCheck) {
							layoffCards[layoffCount] = k;
							layoffValues[layoffCount] = (cardValue(k,
								false));
							layoffMelds[layoffCount++] = meld;
							openCards[i] = openCards[--remainingCount];
						}
					}
				}
			}
			for (int i = 0; i < layoffCount; i++) {
				currentScore += (layoffValues[i]);
			}
			int runSuits = 0;
			for (int i = 0; i < runsFound; i++) {
				runSuits |= (runStarts[i] / 13);
			}
			currentScore = (currentScore << 3) + suitCounts.charAt(runSuits);
			boolean validCard;
			if ((validCard = (requiredCard == -1)) == false) {
				for (int i = 0; i < runsFound; i++) {
					if ((isInCyclicRange(requiredCard, runStarts[i],
						runLengths[i]))) {
						validCard = true;
					}
				}
				for (int i = 0; i < setsFound; i++) {
					if ((hasRankInSuit(requiredCard, setRanks[i],
						setMasks[i]))) {
						validCard = true;
					}
				}
				for (int i = 0; i < layoffCount; i++) {
					if ((layoffCards[i]) == requiredCard) {
						validCard = true;
					}
				}
			}
			if (validCard && (currentScore > bestScore)) {
				bestScore = currentScore;
				bestRunCount = runsFound;
				bestSetCount = setsFound;
				deadwoodCount = remainingCount;
				bestLayoffCount = layoffCount;
				System.arraycopy(runStarts, 0, bestRunStarts, 0, 17);
				System.arraycopy(runLengths, 0, bestRunLengths, 0, 17);
				System.arraycopy(setMasks, 0, bestSetMasks, 0, 104 >> 3);
				System.arraycopy(setRanks, 0, bestSetRanks, 0, 104 >> 3);
				System.arraycopy(layoffValues, 0, bestLayoffValues, 0, 224 >> 3);
				System.arraycopy(layoffCards, 0, bestLayoffCards, 0, 224 >> 3);
				System.arraycopy(layoffMelds, 0, bestLayoffMelds, 0, 224 >> 3);
				System.arraycopy(openCards, 0, deadwoodCards, 0, 416 >> 3);
			}
			return;
		}
		if (((setMasks[moveSetIndex[index]]) != 0)
			&& ((rankBudget[(moveCards[index]) / 13])
			<= ((moveCards[index]) % 13))) {
			int savedBudget = rankBudget[(moveCards[index]) / 13];
			rankBudget[(moveCards[index]) / 13]
				= ((moveCards[index]) % 13) + 1;
			rankCounts[(moveCards[index]) % 13] -= 3;
			int i = moveRunIndex[index];
			int savedStart = runStarts[i];
			int savedLength = runLengths[i];
			int savedRunCount = runsFound;
			if (savedLength > 0) {
				int startRank;
				int lowerLength, upperLength;
				startRank = (savedStart) % 13;
				lowerLength = (((moveCards[index]) % 13) + 13)
					- startRank;
				lowerLength = lowerLength % 13;
				upperLength = ((startRank + savedLength)
					- ((moveCards[index]) % 13))
					- 1;
				upperLength = upperLength % 13;
				// split the run around the moved requiredCard, keeping only parts of at least three cards
				if (upperLength >= 3) {
					if (lowerLength >= 3) {
						runStarts[runsFound] = runStarts[i];
						runLengths[runsFound] = lowerLength;
						runsFound++;
					}
					runStarts[i] = (moveCards[index]) + 1;
					runLengths[i] = upperLength;
				} else if (lowerLength >= 3) {
					runLengths[i] = lowerLength;
				} else {
					runLengths[i] = 0;
				}
			}
			searchArrangements(index + 1, requiredCard);
			runStarts[i] = savedStart;
			runLengths[i] = savedLength;
			runsFound = savedRunCount;
			rankCounts[(moveCards[index]) % 13] += 3;
			rankBudget[(moveCards[index]) / 13] = savedBudget;
		}
		if (((runLengths[moveRunIndex[index]]) > 0)
			&& ((rankCounts[(moveCards[index]) % 13]) > 0)) {
			rankCounts[(moveCards[index]) % 13]--;
			rankBudget[(moveCards[index]) / 13] += 3;
			int i = moveSetIndex[index];
			int savedMask = setMasks[i];
			setMasks[i] = (((setMasks[i]) == 15) ? setMasks[i]
				& (~(1 << ((moveCards[index]) / 13))) : 0);
			searchArrangements(index + 1, requiredCard);
			setMasks[i] = savedMask;
			rankBudget[(moveCards[index]) / 13]
				-= 3;
			rankCounts[(moveCards[index]) % 13]++;
		}
	}

	private static int cardsOverBudget(int budget) {
		if (guard3 != SplashCanvas.table[3]) {
			return 0;
		}
		int overCount = deadwoodCount;
		boolean takenIsDeadwood = false;
		if (takenDiscard != -1) {
			for (int i = 0; i < deadwoodCount; i++) {
				if ((deadwoodCards[i]) == takenDiscard) {
					takenIsDeadwood = true;
				}
			}
			if (takenIsDeadwood) {
				if ((budget -= (cardValue(takenDiscard, false))) >= 0) {
					overCount--;
				}
			}
		}
		for (int i = deadwoodCount - 1; i >= 0; i--) {
			int card = deadwoodCards[i];
			int cost = cardValue(card, false);
			if ((card) != takenDiscard) {
				if (cost > budget) {
					return overCount;
				}
				budget -= cost;
				overCount--;
			}
		}
		return overCount;
	}

	private static int evaluateMove(int handIndex, int budget, int extraCard) {
		if (guard4 != SplashCanvas.table[4]) {
			return 0;
		}
		analyzeHand(handIndex, extraCard, 0);
		return cardsOverBudget(budget);
	}

	private static void initRankValues() {
		if (guard5 != SplashCanvas.table[5]) {
			return;
		}
		for (int i = 0; i < 52; i++) {
			switch (i % 13) {
			case 9:
			case 10:
			case 11:
			case 12:
				cardValues[i] = 10;
				break;
			case 0:
				if ((aceRules == 2)
					|| ((aceRules & 4) != 0)) {
					cardValues[i] = 15;
					break;
				}
			default:
				cardValues[i] = ((lowCardPoints == 0) ? (i % 13) + 1
					: lowCardPoints);
				break;
			}
		}
	}

	private static int cardValue(int card, boolean aceLow) {
		if (guard0 != SplashCanvas.table[0]) {
			return 0;
		}
		if ((aceRules == 3) && (!aceLow)
			&& ((card % 13) == 0)) {
			return 15;
		}
		return cardValues[card];
	}

	public static void fillScreen(Graphics graphics, int color) {
		if (guard1 != SplashCanvas.table[1]) {
			return;
		}
		graphics.setColor(color);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	private static void setClipToScreen(Graphics graphics) {
		if (guard1 != SplashCanvas.table[1]) {
			return;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	private static void startTimer(int index, int value) {
		if (guard5 != SplashCanvas.table[5]) {
			return;
		}
		timerPeriod[index] = 0;
		timerRemaining[index] = value;
		timerRunning[index] = true;
	}

	private static void startRepeatingTimer(int index, int value) {
		if (guard3 != SplashCanvas.table[3]) {
			return;
		}
		startTimer(index, value);
		timerPeriod[index] = value;
	}

	private static boolean tickTimer(int index, int amount) {
		if (guard6 != SplashCanvas.table[6]) {
			return false;
		}
		boolean fired = false;
		if (timerRunning[index]) {
			timerRemaining[index] -= amount;
			if ((timerRemaining[index]) <= 0) {
				if ((timerPeriod[index]) > 0) {
					timerRemaining[index] += (timerPeriod[index]);
				} else {
					timerRunning[index] = false;
				}
				fired = true;
			}
		}
		return fired;
	}

	private static void resetTextBuffer() {
		if (guard6 != SplashCanvas.table[6]) {
			return;
		}
		textLength = 0;
	}

	private static void appendChar(char ch) {
		if (guard4 != SplashCanvas.table[4]) {
			return;
		}
		textBuffer[textLength++] = ch;
		textBuffer[textLength] = '\0';
	}

	private static void appendText(int num) {
		if (guard2 != SplashCanvas.table[2]) {
			return;
		}
		appendChars(getChars(num));
	}

	private static void appendChars(char[] ch) {
		if (guard4 != SplashCanvas.table[4]) {
			return;
		}
		int numChars = charArrayLength(ch);
		System.arraycopy(ch, 0, textBuffer, textLength, numChars);
		textLength += numChars;
		textBuffer[textLength] = '\0';
	}

	private static void appendString(String string) {
		if (guard1 != SplashCanvas.table[1]) {
			return;
		}
		for (int i = 0; i < string.length(); i++) {
			textBuffer[textLength++] = string.charAt(i);
		}
		textBuffer[textLength] = '\0';
	}

	private static void appendInt(int i) {
		if (guard0 != SplashCanvas.table[0]) {
			return;
		}
		appendChars(intToChars(i));
	}

	public static char[] intToChars(int num) {
		if (guard5 != SplashCanvas.table[5]) {
			return null;
		}
		int sign = 0;
		if (num < 0) {
			num = -num;
			sign++;
			numberBuffer[0] = '-';
		}
		int rest = num;
		int len = 0;
		do {
			rest /= 10;
			len++;
		}
		while (rest > 0);
		numberBuffer[sign + len] = '\0';
		while (len-- > 0) {
			numberBuffer[sign + len] = (char)('0' + (num)
				% 10);
			num /= 10;
		}
		return numberBuffer;
	}

	private static char[] formatGroupedNumber(int amount) {
		if (guard6 != SplashCanvas.table[6]) {
			return null;
		}
		intToChars(amount);
		formatBuffer[0] = '$';
		int digits = charArrayLength(numberBuffer);
		int groupRemaining = (digits - 1)
			% 3 + 1;
		int fromIndex = 0;
		int toIndex = 1;
		while (fromIndex < digits) {
			if (groupRemaining == 0) {
				formatBuffer[toIndex++] = ',';
				groupRemaining = 3;
			}
			formatBuffer[toIndex++] = numberBuffer[fromIndex++];
			groupRemaining--;
		}
		formatBuffer[toIndex] = '\0';
		return formatBuffer;
	}

	private static int charArrayLength(char[] ch) {
		if (guard7 != SplashCanvas.table[7]) {
			return 0;
		}
		for (int i = 0; i < ch.length; i++) {
			if (ch[i] == '\0') {
				return i;
			}
		}
		return ch.length;
	}

	private static int indexOfChar(char[] ch, char term, int fromIndex) {
		if (guard5 != SplashCanvas.table[5]) {
			return 0;
		}
		for (int i = fromIndex; i < ch.length; i++) {
			char chi = ch[i];
			if (chi == term) {
				return i;
			}
			if (chi == '\0') {
				return -1;
			}
		}
		return -1;
	}

	public static int readIntFromString(String str, int offset) {
		if (guard2 != SplashCanvas.table[2]) {
			return 0;
		}
		return (str.charAt(offset << 1) << 16)
			| str.charAt((offset << 1) + 1);
	}

	public static void createStores(int count) {
		if (guard2 != SplashCanvas.table[2]) {
			return;
		}
		for (int i = count - 1; i >= 0; i--) {
			openOrCreateStore(recordStoreName(i), false);
		}
	}

	private static void openOrCreateStore(String storeName, boolean createIfMissing) {
		if (guard7 != SplashCanvas.table[7]) {
			return;
		}
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName,
				createIfMissing);
			closeStore(store);
		} catch (RecordStoreException e) {
			closeStore(store);
			if (createIfMissing) {
				return;
			}
			openOrCreateStore(storeName, true);
		}
	}

	private static String recordStoreName(int number) {
		if (guard2 != SplashCanvas.table[2]) {
			return null;
		}
		return new StringBuffer().append(String.valueOf(""))
			.append("").append(String.valueOf(number))
			.toString();
	}

	private static void deleteStore(int number) {
		if (guard3 != SplashCanvas.table[3]) {
			return;
		}
		String storeName = recordStoreName(number);
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreException ex) {
		}
		openOrCreateStore(storeName, true);
	}

	public static boolean hasRecords(int number) {
		if (guard2 != SplashCanvas.table[2]) {
			return false;
		}
		RecordStore store = null;
		int numRecords = 0;
		try {
			store = RecordStore.openRecordStore(
				recordStoreName(number), false);
			numRecords = store.getNumRecords();
		} catch (RecordStoreException e) {
		}
		closeStore(store);
		return (numRecords != 0);
	}

	public static byte[] readRecord(int storeNumber, int recordNumber) {
		if (guard7 != SplashCanvas.table[7]) {
			return null;
		}
		RecordStore store = null;
		byte[] bytes = null;
		try {
			store = RecordStore.openRecordStore(
				recordStoreName(storeNumber), false);
			bytes = store.getRecord(recordNumber);
		} catch (RecordStoreException e) {
		}
		closeStore(store);
		return bytes;
	}

	public static boolean writeRecord(int storeNumber, int recordNumber,
		byte[] data) {
		if (guard6 != SplashCanvas.table[6]) {
			return false;
		}
		boolean success = false;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(
				recordStoreName(storeNumber), false);
			store.setRecord(recordNumber, data, 0, data.length);
			success = true;
		} catch (InvalidRecordIDException e) {
			try {
				store.addRecord(data, 0, data.length);
				success = true;
			} catch (RecordStoreException ex) {
			}
		} catch (RecordStoreException e) {
		}
		closeStore(store);
		return success;
	}

	private static void closeStore(RecordStore store) {
		if (guard1 != SplashCanvas.table[1]) {
			return;
		}
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException ex) {
			}
		}
	}

	private static int randomBelow(int num) {
		if (guard5 != SplashCanvas.table[5]) {
			return 0;
		}
		return Math.abs(random.nextInt()) % num;
	}

	private static int binarySearchMasked(int[] array, int key, int mask, int length) {
		if (guard0 != SplashCanvas.table[0]) {
			return 0;
		}
		int low = 0;
		if (mask < 0) {
			mask = -1;
		}
		if (length < 0) {
			length = array.length - 1;
		}
		int high = length;
		int maskedKey = key & mask;
		while (low <= high) {
			int mid = (low + high) >> 1;
			int maskedMid = array[mid] & mask;
			if (maskedMid == maskedKey) {
				return mid;
			}
			if (maskedKey < maskedMid) {
				high = mid - 1;
				continue;
			}
			if (maskedKey > maskedMid) {
				low = mid + 1;
			}
		}
		return -1;
	}

	private static void sleepMillis(long millis) {
		if (guard3 != SplashCanvas.table[3]) {
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}



	private static int[] auxTable;
	public static int drawX;
	public static int drawY;
	public static boolean ignoreCase;
	public static boolean meldRedDeals;
	public static int meldReservedByte;
	public static int meldRedScore;
	public static int meldBlackScore;
	public static int meldRedTotal;
	public static int meldBlackTotal;
	public static boolean autosavePending;
	public static boolean loaded;
	public static int[] cellTop;
	
	/**
	 * Recursive quicksort over ints[left..right] that orders elements only by their bits under the
	 * mask, using the first element as pivot; elements whose masked bits are equal keep no
	 * guaranteed order.
	 */
	private static void sortByMask(int[] ints, int left, int right, int mask) {
		if(CardGame.checkKey6 != SplashCanvas.table[6])
			return;
		int m = left, n = right;
		if (right - left < 1 ) { return; }
			int k = ints[left] & mask;
			while (n > m) {
				while (((ints[m] & mask) <= k) && (m <= right) && (n > m)) {m++; }
				while (((ints[n] & mask) > k)  && (n >= left)  && (n >= m)) {n--; }
				if (n > m) { int q = ints[m]; ints[m] = ints[n]; ints[n] = q; }
			}
			// Puts the pivot into its final slot n, so the two recursive calls exclude it and each
			// range shrinks.
			int q = ints[left]; ints[left] = ints[n]; ints[n] = q;
			sortByMask(ints, left, n-1, mask);
			sortByMask(ints, n+1, right, mask);
	}
	
	// sine values for 0..90 degrees, stored as unsigned bytes scaled to 0..255
	private static void initSineTable() {
		if(CardGame.checkKey5 != SplashCanvas.table[5])
			return;
		sineTable = new byte[]{0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74,
      79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106,
      -102, -99, -95, -92, -89, -85, -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49,
      -47, -44, -42, -39, -37, -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13,
      -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1, -1, -1, -1};
	}

	private static int sin(int i) {
		if(CardGame.checkKey2 != SplashCanvas.table[2])
			return 0;
		boolean negative = false;
        boolean negatedInput = false;
        if(i < 0)
        {
            i = -i;
            negatedInput = true;
        }
        // Reduces the angle into 0..359 by repeated subtraction, so a very large angle costs one
        // loop pass per full turn.
        for(; i >= 360; i -= 360) { }
        if(i > 180)
        {
            i = 360 - i;
            negative = true;
        }
        if(i > 90 && i <= 180)
            i = 180 - i;
        int j;
        // (i * 90) / 90 leaves i unchanged; at exactly 90 degrees the table has no entry and the
        // peak 256 is used instead, so the result spans -1024..1024 after the final shift.
        if((j = (i * 90) / 90) < 90)
        {
            // Builds the table lazily on first use; it lives in sineTable, so anything that
            // reassigns sineTable changes every later sin and cos result.
            if(sineTable == null)
                initSineTable();
            // Table bytes above 127 are stored negative, so they must be read back as unsigned;
            // for example -128 becomes 128.
            j = toUnsigned(sineTable[j]);
        } else
        {
            j = 256;
        }
        if(negative)
            j *= -1;
        if(negatedInput)
            j *= -1;
		// Scales the 0..256 range by 4, so sin(90) returns 1024 and sin(270) returns -1024.
		return j << 2;
	}

	private static int cos(int i) {
		if(CardGame.checkKey6 != SplashCanvas.table[6])
			return 0;
		// Cosine is the sine shifted by 90 degrees, so cos(0) equals sin(90), which is 1024.
		return sin(i + 90);
	}

	private static int toUnsigned(byte value) {
		if(CardGame.checkKey1 != SplashCanvas.table[1])
			return 0;
		int ret = value;
        if(value < 0)
            ret += 256;
        return ret;
	}

	private static boolean isIntroFinished() {
		if(CardGame.checkKey5 != SplashCanvas.table[5])
			return false;
		return introState == 4;
	}

	private static void initIntro() {
		if(CardGame.checkKey7 != SplashCanvas.table[7])
			return;
		int i = 0;
        int j = CardTable.headerLeft.height;
        introSprites = new Sprite[3];
        introSprites[0] = new Sprite(CardTable.headerLeft, 0, i, 60, j);
        introSprites[1] = new Sprite(CardTable.headerLeft, 0, i, 79, j);
        introSprites[2] = CardTable.headerLeft;
        introState = 0;
        animFrame = 0;
        centerX = (screenWidth + CardTable.headerLeft.width) >> 1;
        centerY = (screenHeight - j) / 2;
        introX = (screenWidth - CardTable.headerLeft.width) / 2;
        introY = centerY;
	}

	private static void updateIntro(int elapsed) {
		if(CardGame.checkKey0 != SplashCanvas.table[0])
			return;
		boolean skip = flagBits != 0;
        drawX = introX;
        drawY = introY;
        switch(introState)
        {
        case 0:
            // Each step's elapsed time is capped at 200 so that one long frame cannot skip the
            // intro animation.
            animFrame += Math.min(elapsed, 200);
            if(skip)
            {
                setIntroState(3);
                break;
            }
            if(animFrame > 1500)
            {
                setIntroState(1);
                break;
            }
            // k runs from -250 to 249 within each 500-unit cycle, so drawY traces a parabola that
            // is centerY at k = ±250 and 0 at k = 0: a bounce.
            int k = animFrame % 500 - 250;
            drawY = (centerY * (k * k)) / 62500;
            drawX = (screenWidth - centerX) + (centerX * (1500 - animFrame)) / 1500;
            introSprite = introSprites[0];
            break;

        case 1: // '\001'
            if(skip)
            {
                setIntroState(3);
                break;
            }
            if(tickTimer(1, elapsed))
                animFrame++;
            if(animFrame < introSprites.length)
            {
                introSprite = introSprites[animFrame];
                break;
            }
            setIntroState(2);
            break;

        case 2: // '\002'
            if(skip || tickTimer(1, elapsed))
                setIntroState(3);
            break;

        case 3: // '\003'
            if(skip || tickTimer(1, elapsed))
            {
                AudioPlayer.stop();
                introState = 4;
                break;
            }
            animFrame += elapsed;
            break;
        }
	}

	private static void paintIntro(Graphics graphics) {
		if(CardGame.checkKey0 != SplashCanvas.table[0])
			return;
		fillScreen(graphics, 0);
        switch(introState)
        {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
            if(introSprite != null)
            {
                introSprite.paint(graphics, drawX, drawY);
                setClipToScreen(graphics);
            }
            break;

        case 3: // '\003'
            int tmp = 0;
            CardTable.headerLeft.paint(graphics, introX, introY, tmp);
            // The line thickness grows with the elapsed time; each of the 10 bands is drawn tmp
            // pixels tall, starting at 1.
            tmp = ((CardTable.headerLeft.height * animFrame * 4) / 1000) / 10 / 3 + 1;
            for(int band = 0; band < 10; band++)
            {
                int bandWidth = CardTable.headerLeft.width;
                int bandY = drawY + (CardTable.headerLeft.height * band) / 10;
                for(int line = 0; line < tmp; line++)
                {
                    graphics.drawLine(drawX, bandY + line, drawX + bandWidth, bandY + line);
                }

            }

            break;
        }
	}

	private static void setIntroState(int state) {
		if(CardGame.checkKey4 != SplashCanvas.table[4])
			return;
		introState = state;
        switch(state)
        {
        case 1: // '\001'
            animFrame = 0;
            drawX = introX;
            drawY = introY;
            startRepeatingTimer(1, 250);
            break;

        case 2: // '\002'
            introSprite = CardTable.headerLeft;
            startTimer(1, 800);
            break;

        case 3: // '\003'
            animFrame = 0;
            startTimer(1, 1000);
            break;
        }
	}

	private static int[] readIntArray(DataInput datainput, int count) throws IOException {
		if(CardGame.checkKey2 != SplashCanvas.table[2])
			return null;
		int values[] = new int[count];
        for(int j = 0; j < count; j++)
            values[j] = datainput.readInt();

        return values;
	}

	public static Sprite loadImage(int id) {
        if(CardGame.checkKey7 != SplashCanvas.table[7])
            return null;
        if(id == 0)
            return null;
        return new Sprite(loadBytesCached(id));
    }

    public static Sprite loadPalettedImage(int imageId, int paletteId) {
    	if(CardGame.checkKey3 != SplashCanvas.table[3])
            return null;
        if(imageId == 0)
            return null;
        if(paletteId == 0)
            return new Sprite(loadBytesCached(imageId));
        byte imageBytes[] = loadBytesCached(imageId);
        byte paletteBytes[] = loadBytesCached(paletteId);
        // Holds the bytes of the first resource that the splice overwrites; the second resource
        // must fit within the first from offset 41, or arraycopy throws.
        byte savedBytes[] = new byte[paletteBytes.length];
        // Splices the second resource into the first at byte offset 41 just long enough to build
        // the sprite, then restores the saved bytes, so the buffer held by loadBytesCached keeps
        // its original contents for later calls.
        System.arraycopy(imageBytes, 41, savedBytes, 0, paletteBytes.length);
        System.arraycopy(paletteBytes, 0, imageBytes, 41, paletteBytes.length);
        Sprite image = new Sprite(imageBytes);
        System.arraycopy(savedBytes, 0, imageBytes, 41, paletteBytes.length);
        return image;
    }

    private static Sprite cropImage(Sprite sprite, int column, int row, int cellWidth, int cellHeight) {
    	if(CardGame.checkKey1 != SplashCanvas.table[1])
            return null;
        // Cell origins are relative to the sprite's own x and y, so cropping a sprite that is
        // itself a region still selects from the right place.
        int x = column * cellWidth + sprite.srcX;
        int y = row * cellHeight + sprite.srcY;
        return new Sprite(sprite, x, y, cellWidth, cellHeight);
    }

    public static Sprite[] splitImage(Sprite sprite, int cellWidth, int cellHeight) {
    	if(CardGame.checkKey4 != SplashCanvas.table[4])
            return null;
        // Converts the cell size into the column and row counts that splitImageGrid takes.
        int gridColumns = sprite.width / cellWidth;
        int gridRows = sprite.height / cellHeight;
        return splitImageGrid(sprite, gridColumns, gridRows);
    }

    public static Sprite[] splitImageGrid(Sprite sprite, int gridColumns, int gridRows) {
    	if(CardGame.checkKey7 != SplashCanvas.table[7])
            return null;
        int cellWidth = sprite.width / gridColumns;
        int cellHeight = sprite.height / gridRows;
        // Cells are stored row by row: index row * columns + column.
        Sprite cells[] = new Sprite[gridRows * gridColumns];
        for(int row = 0; row < gridRows; row++)
        {
            for(int column = 0; column < gridColumns; column++)
                cells[(row * gridColumns) + column] = cropImage(sprite, column, row, cellWidth, cellHeight);

        }

        return cells;
    }

    public static void loadFont(int id) {
    	if(CardGame.checkKey0 != SplashCanvas.table[0])
    		return;
        DataInputStream in = null;
    	try
        {
            in = new DataInputStream(openStream(id));
            // Four header bytes are read and discarded so that the stream is positioned at the
            // metric fields.
            in.readUnsignedByte();
            in.readUnsignedByte();
            in.readUnsignedByte();
            in.readUnsignedByte();
            fontAscent = in.readUnsignedByte();
            fontLinePitch = in.readUnsignedByte();
            fontSpacing = in.readByte();
            in.readByte();
            // drawnCount counts drawable glyphs and spacingCount counts spacing-only entries; both lists in the file
            // must be sorted by character for the merge below to yield a sorted table.
            int drawnCount = in.readUnsignedShort();
            int spacingCount = in.readUnsignedShort();
            glyphCount = drawnCount + spacingCount;
            sortedChars = new int[glyphCount];
            charIndexes = new int[glyphCount];
            char drawnChars[] = new char[drawnCount];
            glyphX = new short[drawnCount];
            glyphY = new short[drawnCount];
            glyphWidth = new byte[drawnCount];
            glyphHeight = new byte[drawnCount];
            glyphOffsetX = new byte[drawnCount];
            glyphOffsetY = new byte[drawnCount];
            glyphAdvance = new byte[drawnCount];
            char spacingChars[] = new char[spacingCount];
            extraWidth = new byte[spacingCount];
            extraAdvance = new byte[spacingCount];
            for(int i = 0; i < drawnCount; i++)
            {
                drawnChars[i] = in.readChar();
                glyphX[i] = in.readShort();
                glyphY[i] = in.readShort();
                glyphWidth[i] = in.readByte();
                glyphHeight[i] = in.readByte();
                glyphOffsetX[i] = in.readByte();
                glyphOffsetY[i] = in.readByte();
                glyphAdvance[i] = in.readByte();
                // Each glyph record has one trailing padding byte that is skipped.
                in.readByte();
            }

            for(int j = 0; j < spacingCount; j++)
            {
                spacingChars[j] = in.readChar();
                extraWidth[j] = in.readByte();
                extraAdvance[j] = in.readByte();
            }

            // merge both sorted character lists; positive index = glyph, negative = spacing-only entry
            int merged = 0;
            int drawnPos = 0;
            int spacingPos = 0;
            while(merged < glyphCount) 
            	if(spacingPos == spacingCount || drawnPos < drawnCount && drawnChars[drawnPos] < spacingChars[spacingPos])
                {
                    // Stores the index plus one so that zero remains free to mean "not found" in
                    // lookupCharIndex.
                    charIndexes[merged] = drawnPos + 1;
                    sortedChars[merged++] = drawnChars[drawnPos++];
                } else
                {
                    charIndexes[merged] = -spacingPos - 1;
                    sortedChars[merged++] = spacingChars[spacingPos++];
                }
        }
        catch(Exception exception) { }
        try { in.close(); } catch(Exception exception) { }
	}

	private static int lookupCharIndex(char c) {
		if(CardGame.checkKey0 != SplashCanvas.table[0])
			return 0;
		// A character absent from the table maps to 0, which measures as zero width and draws
		// nothing.
		int i = binarySearchMasked(sortedChars, c, -1, glyphCount - 1);
        if(i >= 0)
            return charIndexes[i];
        else
            return 0;
	}

	public static int getLinePitch() {
		if(CardGame.checkKey4 != SplashCanvas.table[4])
			return 0;
		return fontLinePitch;
	}

	public static int getTopOffset() {
		if(CardGame.checkKey7 != SplashCanvas.table[7])
			return 0;
		return fontAscent;
	}

	public static int getLineGap() {
		if(CardGame.checkKey6 != SplashCanvas.table[6])
			return 0;
		return fontLinePitch - fontAscent;
	}

	public static int charAdvance(char c) {
		if(CardGame.checkKey7 != SplashCanvas.table[7])
			return 0;
		if(ignoreCase)
        	c = Character.toLowerCase(c);
        // Control character 1 is invisible and zero-width, and 2 is a one-pixel spacer;
        // drawTextInternal treats them the same way, so measured and drawn widths match.
        if(c == 1)
            return 0;
        if(c == 2)
            return 1;
        int advance = 0;
        int index = lookupCharIndex(c);
        if(index > 0)
            advance = glyphAdvance[index - 1] + fontSpacing;
        else
        if(index < 0)
            advance = extraAdvance[-1 - index];
        return advance;
	}

	private static int measureChars(char[] chars, int start, int count) {
		if(CardGame.checkKey3 != SplashCanvas.table[3])
			return 0;
		int width = 0;
        int end = start + count;
        for(int pos = start; pos < end; pos++)
        {
            char c;
            // A zero character ends the text early, so a partially filled buffer measures only up
            // to its terminator.
            if((c = chars[pos]) == 0)
                break;
            width += charAdvance(c);
        }

        return width;
	}

	public static int measureText(char[] chars) {
		if(CardGame.checkKey3 != SplashCanvas.table[3])
			return 0;
		return measureChars(chars, 0, chars.length);
	}

	public static void drawChar(Graphics g, Object font, char c, int x, int y, int anchor) {
		if(CardGame.checkKey3 != SplashCanvas.table[3])
			return;
		// Reuses one shared buffer, so drawChar is not reentrant; singleCharBuffer must already be
		// allocated with at least one element.
		singleCharBuffer[0] = c;
        drawTextInternal(g, font, singleCharBuffer, 0, 1, x, y, anchor);
	}

	public static void drawText(Graphics g, Object font, char[] chars, int x, int y) {
		if(CardGame.checkKey0 != SplashCanvas.table[0])
			return;
		drawTextInternal(g, font, chars, 0, charArrayLength(chars), x, y, 20);
	}

	public static void drawTextWithAlign(Graphics g, Object font, char[] chars, int x, int y, int anchor) {
		if(CardGame.checkKey2 != SplashCanvas.table[2])
			return;
		drawTextInternal(g, font, chars, 0, charArrayLength(chars), x, y, anchor);
	}

	private static void drawTextInternal(Graphics g, Object font, char[] chars, int startIdx, int len, int x, int y, int anchor) {
		if(CardGame.checkKey5 != SplashCanvas.table[5])
			return;
		int lineY = y + fontLeading;
		// BOTTOM moves the baseline up by fontLinePitch; drawText passes 20 (TOP | LEFT), so the
		// text starts at x.
		if((anchor & Graphics.HCENTER) != 0)
			x -= measureChars(chars, startIdx, len) / 2;
        if((anchor & Graphics.RIGHT) != 0)
        	x -= measureChars(chars, startIdx, len);
        if((anchor & Graphics.BOTTOM) != 0)
        	lineY -= fontLinePitch;
        int end = startIdx + len;
        for(int pos = startIdx; pos < end; pos++)
        {
            char c;
            if((c = chars[pos]) == 0)
                break;
            if(c == 1)
                continue;
            if(c == 2)
            {
                x++;
                continue;
            }
            if(ignoreCase)
            	c = Character.toLowerCase(c);
            int glyph = lookupCharIndex(c);
            if(glyph > 0)
            {
                glyph--;
                ((Sprite) font).paintRegion(g, glyphX[glyph], glyphY[glyph], glyphWidth[glyph], glyphHeight[glyph], x + glyphOffsetX[glyph], lineY + glyphOffsetY[glyph], 20);
                x += glyphAdvance[glyph] + fontSpacing;
                continue;
            }
            if(glyph < 0)
            {
                glyph = -1 - glyph;
                x += extraAdvance[glyph];
            }
        }

	}
	
	private static void readMeldGame(DataInputStream in) throws IOException {
		if(CardGame.checkKey1 != SplashCanvas.table[1])
			return;
		// setupMeldGame runs first so that the stored mode resets the table, and the remaining fields
		// then overwrite the defaults that it set.
		setupMeldGame(in.readByte());
        phase = in.readByte();
        meldRedDeals = in.readBoolean();
        meldReservedByte = in.readByte();
        meldRedScore = in.readShort();
        meldBlackScore = in.readShort();
        meldRedTotal = in.readShort();
        meldBlackTotal = in.readShort();
	}
	
	/**
	 * Field order and widths must match readMeldGame exactly: byte, byte, boolean, byte, then four
	 * shorts.
	 */
	private static void writeMeldGame(DataOutputStream out) throws IOException {
		if(CardGame.checkKey3 != SplashCanvas.table[3])
			return;
        out.writeByte(gameMode);
        out.writeByte(phase);
        out.writeBoolean(meldRedDeals);
        out.writeByte(meldReservedByte);
        out.writeShort(meldRedScore);
        out.writeShort(meldBlackScore);
        out.writeShort(meldRedTotal);
        out.writeShort(meldBlackTotal);
    }

	private static void setupMeldGame(int mode) {
		if(CardGame.checkKey6 != SplashCanvas.table[6])
			return;
		aceRules = 3;
        gameMode = mode;
        // The dealer is drawn at random; dealMeldHand flips it before each deal, so in the
        // tutorial (mode 3) the computer deals and the player starts.
        meldRedDeals = gameMode == 3 || randomBelow(2) == 0;
        meldRedTotal = 0;
        meldBlackTotal = 0;
        initRankValues();
        dealMeldHand();
    }

    private static void dealMeldHand() {
    	if(CardGame.checkKey2 != SplashCanvas.table[2])
			return;
        deal(gameMode != 3 ? null : meldTutorialDeal);
        phase = 0;
        meldRedDeals = !meldRedDeals;
        playerTurn = meldRedDeals;
        meldRedScore = 0;
        meldBlackScore = 0;
        setSlot(4, 1, screenHeight - 2 - 9 - 36, screenWidth - 2, 36, 15);
        setSlot(0, 1, 11, screenWidth - 2, 36, 6);
        // Slot 1 uses cellTop[0], which the setSlot call for slot 0 just before it must have
        // filled, and slot 3 needs slots 1 and 4; this call order is required.
        setSlot(1, 4, cellTop[0] + 36 + 8, 25, 36, 48);
        setSlot(2, 33, cellTop[1], screenWidth - 12 - 25, 36, 35);
        int meldsTop = cellTop[1] + 36 + 8;
        setSlot(3, 1, meldsTop, screenWidth - 2, cellTop[4] - 1 - meldsTop, 1);
        for(int i = 0; i < 13; i++)
        {
            queueMove(1, -1, 4, i, 0);
            queueMove(1, -1, 0, i, 1);
        }

        queueMove(1, -1, 2, 0, 1);
        applyQueuedMoves();
        endMeldTurn();
        if(gameMode != 2 && gameMode != 3)
            autosavePending = true;
        CardTable.stopMusic();
        loaded = true;
    }

    private static int findMeldInsertIndex(int card, int group) {
		if(CardGame.checkKey3 != SplashCanvas.table[3])
			return 0;
		int start = cardOffsets[group];
        int span;
        if((span = spanLength(group)) == 0)
            return start;
        int end = start + span;
        sameRank:
        {
            // With a rank match on the first card, a two-card run of mixed colours may be
            // reordered so the second card shares the colour of the new card, and the new card
            // then goes at the start.
            if(card % 13 != cardTable[3][start] % 13)
                break sameRank;
            int first = cardTable[3][start];
            int second = cardTable[3][start + 1];
            if(span != 2 || sameColor(first, second))
                return end;
            if(sameColor(card, second))
            {
                cardTable[3][start] = second;
                cardTable[3][start + 1] = first;
            }
            return start;
        }
        // Otherwise the card is appended only when it is one rank above the last card, wrapping
        // from rank 12 to 0 through modulo 13.
        if(card % 13 == (cardTable[3][end - 1] + 1) % 13)
            return end;
        else
            return start;
	}


    public static int meldChipGain;
    public static boolean meldRedWonGame;
    public static int meldRedDeadwood;
    public static int meldBlackDeadwood;
    public static int meldRedLaidPoints;
    public static int meldBlackLaidPoints;
    public static int phase;
    public static int gameType;
    public static boolean redDeals;
    public static boolean doubled;
    public static int redScore;
    public static int blackScore;
    public static int redTotal;
    public static int blackTotal;
    public static int redBoxes;
    public static int blackBoxes;
    public static int redWins;
    public static int blackWins;
    public static int laidOffCount;
    public static int oklahomaUpcard;
    public static int cardOrder;
    public static int activeColumn;
    public static int currentDeadwood;
    public static boolean handSorting;
    public static boolean aiKnockDisabled;
    public static int[] cardList;

    private static int getMeldRowCount() {
        if (checkKey4 != SplashCanvas.table[4]) {
            return 0;
        }

        int count = 3;
        if (ended && gameMode != 2 && gameMode != 3) {
            count++;
        }
        return count;
    }

    private static int getMeldRowTitleId(int row) {
        if (checkKey1 != SplashCanvas.table[1]) {
            return 0;
        }

        switch (getMeldRowCount() - row) {
            case 1:
                return 1644102011;
            case 2:
                return 1644102010;
            case 3:
                return 1644102005;
            case 4:
                return 1644102001;
            default:
                return 0;
        }
    }

    private static void buildMeldRowText(int row) {
        if (checkKey3 != SplashCanvas.table[3]) {
            return;
        }

        resetTextBuffer();
        switch (getMeldRowCount() - row) {
            case 1:
                appendText(1644102021);
                appendChar('`');
                appendInt(meldBlackLaidPoints);
                appendChar('~');
                appendText(gameMode == 1 ? 1644102023 : 1644102022);
                appendChar('`');
                appendInt(gameMode == 1 ? meldRedDeadwood : meldBlackDeadwood);
                appendChar('~');
                appendText(1644102027);
                appendChar('`');
                appendInt(meldBlackScore);
                break;
            case 2:
                appendText(1644102021);
                appendChar('`');
                appendInt(meldRedLaidPoints);
                appendChar('~');
                appendText(gameMode == 1 ? 1644102023 : 1644102022);
                appendChar('`');
                appendInt(gameMode == 1 ? meldBlackDeadwood : meldRedDeadwood);
                appendChar('~');
                appendText(1644102027);
                appendChar('`');
                appendInt(meldRedScore);
                break;
            case 3:
                appendText(meldRedScore >= 0 ? 1644102002 : 1644102003);
                appendChar('`');
                appendInt(meldRedScore >= 0 ? meldRedScore : -meldRedScore);
                appendChar('~');
                appendText(meldBlackScore >= 0 ? 1644102006 : 1644102007);
                appendChar('`');
                appendInt(meldBlackScore >= 0 ? meldBlackScore : -meldBlackScore);
                if (gameMode != 2 && gameMode != 3) {
                    appendChar('~');
                    appendText(1644102008);
                    appendChar('`');
                    appendInt(meldRedTotal);
                    appendChar('~');
                    appendText(1644102009);
                    appendChar('`');
                    appendInt(meldBlackTotal);
                }
                break;
            case 4:
                appendChar('^');
                appendText(meldRedWonGame ? 1644102002 : 1644102003);
                appendChar('!');
                if (meldRedWonGame) {
                    break;
                }
                break;
            default:
                break;
        }
    }

    private static void scoreRound() {
        if (checkKey7 != SplashCanvas.table[7]) {
            return;
        }

        cellFlags[0] |= 0x1;

        meldRedDeadwood = 0;
        meldBlackDeadwood = 0;

        int i;
        for (i = 0; i < cardCounts[4]; i++) {
            meldRedDeadwood += cardValue(cardTable[4][i], false);
        }
        for (i = 0; i < cardCounts[0]; i++) {
            meldBlackDeadwood += cardValue(cardTable[0][i], false);
        }

        meldRedLaidPoints = meldRedScore;
        meldBlackLaidPoints = meldBlackScore;

        switch (gameMode) {
            case 0:
            case 2:
            case 3:
                meldRedScore = meldRedScore - meldRedDeadwood;
                meldBlackScore = meldBlackScore - meldBlackDeadwood;
                break;
            case 1:
                meldRedScore = meldRedScore + meldBlackDeadwood;
                meldBlackScore = meldBlackScore + meldRedDeadwood;
                break;
            default:
                break;
        }

        meldRedTotal = Math.max(0, meldRedTotal + meldRedScore);
        meldBlackTotal = Math.max(0, meldBlackTotal + meldBlackScore);

        if (gameMode == 2 || gameMode == 3 || meldRedTotal >= 500 || meldBlackTotal >= 500) {
            ended = true;
        }
        if (ended && gameMode != 2 && gameMode != 3) {
            meldRedWonGame = meldRedTotal >= meldBlackTotal;
            meldChipGain = 0;
            if (meldRedWonGame) {
                meldChipGain = meldRedTotal;
            }
            if (meldRedWonGame) {
                gamesWon++;
                chipTotal += meldChipGain;
            } else {
                gamesLost++;
            }
            requestSave();
        }

        setRedWonHand(meldRedScore >= meldBlackScore);
    }

    private static void setRedWonHand(boolean redWon) {
        redWonHand = redWon;
    }

    private static int sumMeldPoints(int group, int addedCard) {
        if (checkKey0 != SplashCanvas.table[0]) {
            return 0;
        }

        final int span = spanLength(group);
        int start = cardOffsets[group];

        if (span < 3) {
            return 0;
        }

        int sum = 0;

        boolean rankRun = hasDifferentRankRun(group);
        int card;

        for (int j = 0; j < span; j++) {
            card = cardTable[3][start + j];
            if (span == 3 || card == addedCard) {
                sum += cardValue(card, rankRun && j == 0);
            }
        }

        return sum;
    }

    private static int countVisibleRows() {
        if (checkKey4 != SplashCanvas.table[4]) {
            return 0;
        }

        int count = meldCount + 1;
        if (meldCount > 0 && spanLength(meldCount - 1) < 3) {
            count--;
        }
        return count;
    }

    private static void openMeldGameMenu() {
        if (checkKey2 != SplashCanvas.table[2]) {
            return;
        }

        handSorting = false;
        setSoftKeys(0);
        pushState(3);
        requestAppState(1);
    }

    private static void readKnockGame(DataInputStream dis) throws IOException {
        if (checkKey0 != SplashCanvas.table[0]) {
            return;
        }

        setupKnockGame(dis.readByte());
        phase = dis.readByte();
        redDeals = dis.readBoolean();
        doubled = dis.readBoolean();
        knockLimit = dis.readByte();
        redTotal = dis.readShort();
        blackTotal = dis.readShort();
        redBoxes = dis.readByte();
        blackBoxes = dis.readByte();
        redWins = dis.readByte();
        blackWins = dis.readByte();
        oklahomaUpcard = dis.readByte();
        currentDeadwood = dis.readByte();
    }

    private static void writeKnockGame(DataOutputStream dos) throws IOException {
        if (checkKey0 != SplashCanvas.table[0]) {
            return;
        }

        dos.writeByte(gameType);
        dos.writeByte(phase);
        dos.writeBoolean(redDeals);
        dos.writeBoolean(doubled);
        dos.writeByte(knockLimit);
        dos.writeShort(redTotal);
        dos.writeShort(blackTotal);
        dos.writeByte(redBoxes);
        dos.writeByte(blackBoxes);
        dos.writeByte(redWins);
        dos.writeByte(blackWins);
        dos.writeByte(oklahomaUpcard);
        dos.writeByte(currentDeadwood);
    }

    private static void setupKnockGame(int type) {
        if (checkKey2 != SplashCanvas.table[2]) {
            return;
        }

        aceRules = 1;
        gameType = type;
        redDeals = gameType == 3 || randomBelow(2) == 0;
        redTotal = 0;
        blackTotal = 0;
        redBoxes = 0;
        blackBoxes = 0;
        redWins = 0;
        blackWins = 0;
        initRankValues();
        dealKnockHand();
    }

    private static void dealKnockHand() {
        if (checkKey1 != SplashCanvas.table[1]) {
            return;
        }

        deal(gameType == 3 ? knockTutorialDeal : null);

        phase = 0;
        redDeals = !redDeals;
        playerTurn = redDeals;
        redScore = 0;
        blackScore = 0;

        setSlot(4, 1, screenHeight - 2 - 9 - 36, screenWidth - 2, 36, 15);
        setSlot(0, 1, 11, screenWidth - 2, 36, 6);
        setSlot(1, 8, (screenHeight - 36) / 2, 25, 36, 48);
        setSlot(2, cellLeft[1] + 25 + 8, (screenHeight - 36) / 2, 25, 36, 33);
        setSlot(5, (screenWidth - 25) / 2, (screenHeight - 36) / 2, 25, 36, 513);
        setSlot(6, 1, boardY + 9, screenWidth - 2, 36, 7);
        setSlot(7, 1, boardY - 45, screenWidth - 2, 36, 7);

        doubled = false;
        switch (gameType) {
            case 0:
            case 2:
            case 3:
                knockLimit = 5 * 2;
                break;
            case 1:
                oklahomaUpcard = cardTable[1][31];
                knockLimit = cardValue(oklahomaUpcard, false);
                doubled = oklahomaUpcard / 13 == 0;
                break;
            default:
                break;
        }

        for (int i = 0; i < 10; i++) {
            queueMove(1, -1, 4, i, 0);
            queueMove(1, -1, 0, i, 1);
        }
        queueMove(1, -1, 5, 0, 9);
        applyQueuedMoves();

        endKnockTurn();
        setActiveColumn(2, -1);

        if (gameType != 2 && gameType != 3) {
            autosavePending = true;
        }

        CardTable.stopMusic();
        loaded = true;
    }

    private static int pickKnockDiscard(int group, boolean knocking) {
        if (checkKey7 != SplashCanvas.table[7]) {
            return 0;
        }

        final int baseScore = evaluateMove(group, knockLimit, -1);
        int i;
        int card;

        for (i = 0; i < 52; i++) {
            candidateScores[i] = -1000;
        }

        for (i = 0; i < cardCounts[group]; i++) {
            if ((card = cardTable[group][i]) != takenDiscard) {
                candidateScores[card] = 0;
            }
        }

        for (i = 0; i < 52; i++) {
            if (cardTaken[i]) {
                continue;
            }
            if (evaluateMove(group, knockLimit, i) <= baseScore) {
                for (int j = 0; j < deadwoodCount; j++) {
                    candidateScores[deadwoodCards[j]]++;
                }
            }
        }

        analyzeHand(group, -1, 0);

        int maxScore = Integer.MIN_VALUE;
        for (i = 0; i < deadwoodCount; i++) {
            maxScore = Math.max(maxScore, candidateScores[deadwoodCards[i]]);
        }
        if (knocking) {
            maxScore = 0;
        }
        for (i = deadwoodCount - 1; i >= 0; i--) {
            if (candidateScores[deadwoodCards[i]] < maxScore) {
                deadwoodCount--;
                for (int j = i; j < deadwoodCount; j++) {
                    deadwoodCards[j] = deadwoodCards[j + 1];
                }
            }
        }

        int best = -1;
        if (knocking) {
            if (deadwoodCount > 0) {
                best = 0;
            }
        } else {
            if (skillLevel != 2) {
                return deadwoodCards[0];
            }
            int lowestScore = Integer.MAX_VALUE;
            for (i = 0; i < deadwoodCount; i++) {
                int score;
                if ((score = bestScoreForCard(deadwoodCards[i])) < lowestScore) {
                    best = i;
                    lowestScore = score;
                }
            }
        }
        if (best != -1) {
            return deadwoodCards[best];
        }
        for (i = 0; i < bestSetCount; i++) {
            if (bestSetMasks[i] == 15) {
                return bestSetRanks[i];
            }
        }
        for (i = 0; i < bestRunCount; i++) {
            if (bestRunLengths[i] > 3) {
                return (bestRunStarts[i] + bestRunLengths[i] - 1);
            }
        }
        return -1;
    }

    private static int sumRunLengths() {
        if (checkKey4 != SplashCanvas.table[4]) {
            return 0;
        }

        int sum = 0;
        for (int i = 0; i < bestRunCount; i++) {
            sum += bestRunLengths[i];
        }
        return sum;
    }

    private static int countSetCards() {
        if (checkKey4 != SplashCanvas.table[4]) {
            return 0;
        }

        int sum = 0;
        for (int i = 0; i < bestSetCount; i++) {
            sum += suitCounts
                    .charAt(bestSetMasks[i]);
        }
        return sum;
    }

    private static boolean shouldTakeCard(int hand, int card) {
        if (checkKey6 != SplashCanvas.table[6]) {
            return false;
        }

        int baseScore;
        int scoreWithCard;

        if (skillLevel == 0) {
            if (card == -1) {
                return false;
            }
            analyzeHand(hand, -1, 0);
            final int before = -sumRunLengths();
            final int beforeSetCards = -countSetCards();
            analyzeHand(hand, card, 0);
            final int delta = before + sumRunLengths();
            final int setCardsDelta = beforeSetCards + countSetCards();
            return (delta > 0 || setCardsDelta > 0) && delta >= 0 && setCardsDelta >= 0 && cardsOverBudget(knockLimit) > 0;
        }

        baseScore = evaluateMove(hand, knockLimit, -1);
        scoreWithCard = evaluateMove(hand, knockLimit, card);
        if (card != -1 && scoreWithCard <= baseScore && scoreWithCard > 0) {
            return true;
        }
        return false;
    }

    private static void handleInput() {
        if (checkKey0 != SplashCanvas.table[0]) {
            return;
        }

        if (gameType == 3 && phase != 3 && phase != 2) {
            stepScript();
        }
        if ((flagBits & 0x200) != 0 && cardCounts[4] > 1) {
            cardOrder = cardOrder == 0 ? 1 : 0;
            startHandSort();
            clearKeyFlags();
        }

        switch (phase) {
            case 1:
                if ((flagBits & 0x40) != 0 && activeColumn == 5) {
                    setActiveColumn(2, -1);
                }
                if ((flagBits & 0x20) != 0 && activeColumn == 2) {
                    setActiveColumn(5, 0);
                }
                if ((flagBits & 0x10) != 0) {
                    timer = 0;
                    phase = activeColumn == 2 ? 2 : 3;
                    return;
                }
                break;
            case 2:
                if (timer >= 400) {
                    applyMove(5, -1, 4, 0, 14);
                    CardTable.playMusic(184549866);
                    phase = 6;
                    endKnockTurn();
                    return;
                }
                break;
            case 3:
                if (timer >= 400) {
                    int next;
                    if (redDeals) {
                        applyMove(5, -1, 2, 0, 0);
                        CardTable.playMusic(184549865);
                        next = 4;
                    } else {
                        next = 1;
                    }
                    phase = next;
                    endKnockTurn();
                    return;
                }
                break;
            case 4:
                applyMove(1, -1, 4, 0, 10);
                CardTable.playMusic(184549866);
                phase = 6;
                endKnockTurn();
                return;
            case 5:
                if ((flagBits & 0x40) != 0 && activeColumn == 2) {
                    setActiveColumn(1, -1);
                }
                if ((flagBits & 0x20) != 0 && activeColumn == 1) {
                    setActiveColumn(2, -1);
                }
                if ((flagBits & 0x10) != 0) {
                    int slot;
                    if (activeColumn == 2) {
                        slot = 2;
                    } else {
                        slot = 1;
                    }
                    applyMove(slot, -1, 4, 0, activeColumn == 2 ? 14 : 10);
                    CardTable.playMusic(184549866);
                    phase = 6;
                    endKnockTurn();
                    return;
                }
                break;
            case 6:
                if ((flagBits & 0x40) != 0) {
                    setActiveColumn(4, (columnCursors[4] > 0 ? columnCursors : cardCounts)[4] - 1);
                }
                if ((flagBits & 0x20) != 0) {
                    setActiveColumn(4, columnCursors[4] < cardCounts[4] - 1 ? columnCursors[4] + 1 : 0);
                }
                if ((flagBits & 0x10) != 0) {
                    if (cardTable[4][columnCursors[4]] != takenDiscard) {
                        applyMove(4, columnCursors[4], 2, -1, 9);
                        CardTable.playMusic(184549865);
                        phase = 5;
                        endKnockTurn();
                    } else {
                        showMessage(getChars(1644101891), getChars(1644101933));
                        CardTable.playMusic(184549868);
                    }
                }
                if ((flagBits & 0x800) != 0) {
                    if (evaluateMove(4, knockLimit, -1) <= 1) {
                        if (slowHandset) {
                            repaintNeeded = true;
                            repaintNow();
                        }
                        applyMove(4, findCardIndex(4, pickKnockDiscard(4, true)), 2, -1, 9);
                        CardTable.playMusic(184549865);
                        settleRound(true);
                        return;
                    }
                    showMessage(getChars(1644101891), getChars(1644101938));
                    CardTable.playMusic(184549868);
                }
                break;
            default:
                break;
        }
    }

    private static void handleAi() {
        if (checkKey6 != SplashCanvas.table[6]) {
            return;
        }

        int kind = -1;
        int choice = -1;

        boolean knocking;
        int card;

        if (gameType == 3) {
            int packed;
            kind = (packed = readScriptCard()) >> 8;
            choice = packed & 255;
        }

        card = -1;
        if (cardCounts[5] > 0) {
            card = cardTable[5][0];
        } else if (cardCounts[2] > 0) {
            card = cardTable[2][cardCounts[2] - 1];
        }

        switch (phase) {
            case 1:
                if (kind == -1 ? shouldTakeCard(0, card) : kind == 2) {
                    applyMove(5, -1, 0, 0, 6);
                    CardTable.playMusic(184549866);
                    phase = 6;
                    break;
                } else {
                    if (redDeals == playerTurn) {
                        applyMove(5, -1, 2, 0, 0);
                        CardTable.playMusic(184549865);
                        phase = 4;
                    }
                    break;
                }
            case 4:
                applyMove(1, -1, 0, 0, 3);
                CardTable.playMusic(184549866);
                phase = 6;
                break;
            case 5:
                if (kind == -1 ? shouldTakeCard(0, card) : kind == 2) {
                    applyMove(2, -1, 0, 0, 6);
                    CardTable.playMusic(184549866);
                    phase = 6;
                    break;
                } else {
                    applyMove(1, -1, 0, 0, 3);
                    CardTable.playMusic(184549866);
                    phase = 6;
                    break;
                }
            case 6:
                knocking = false;
                if (!aiKnockDisabled) {
                    knocking = evaluateMove(0, knockLimit, -1) <= 1;
                }
                int pick;
                if ((pick = (kind == 0 ? choice : pickKnockDiscard(0, knocking))) != -1) {
                    applyMove(0, findCardIndex(0, pick), 2, -1, 0);
                    CardTable.playMusic(184549865);
                    if (!knocking) {
                        phase = 5;
                    } else {
                        settleRound(false);
                    }
                }
                break;
            default:
                break;
        }
        endKnockTurn();
    }

    private static int layoutMelds(int cursor, boolean redSide) {
        if (checkKey2 != SplashCanvas.table[2]) {
            return 0;
        }

        int i;
        for (i = 0; i < bestSetCount; i++) {
            if (bestSetMasks[i] != 0) {
                if (cursor > 0) {
                    cursor += 3;
                }
                for (int bit = 0; bit < 4; bit++) {
                    if ((bestSetMasks[i] & (1 << bit)) == 0) {
                        continue;
                    }
                    queueMove(-1, bestSetRanks[i] + (13 * bit), redSide ? 6 : 7, cursor++, 0);
                }
            }
        }

        for (i = 0; i < bestRunCount; i++) {
            if (bestRunLengths[i] > 0) {
                if (cursor > 0) {
                    cursor += 3;
                }
                for (int j = 0; j < bestRunLengths[i]; j++) {
                    queueMove(-1, bestRunStarts[i] + j, redSide ? 6 : 7, cursor++, 0);
                }
            }
        }

        return cursor;
    }

    private static int layoutCards(int cursor, boolean redSide, int[] cards, int from, int count) {
        if (checkKey5 != SplashCanvas.table[5]) {
            return 0;
        }

        if (count > 0) {
            if (cursor > 0) {
                cursor += 3;
            }
            for (int i = from + count - 1; i >= from; i--) {
                queueMove(-1, cards[i], redSide ? 6 : 7, cursor++, 0);
            }
        }
        return cursor;
    }

    private static boolean takeDeadwoodCard(int card) {
        if (checkKey0 != SplashCanvas.table[0]) {
            return false;
        }

        int i;
        for (i = laidOffCount; i < deadwoodCount; i++) {
            if (cardList[i] == card) {
                for (int j = i; j > laidOffCount; j--) {
                    cardList[j] = cardList[j - 1];
                }
                cardList[laidOffCount++] = card;
                return true;
            }
        }
        return false;
    }


	public static GameScreen gs;
	public static int resetNeeded;
	private static boolean moveConfirmed;
	public static int demoTimeLimit;
	public static boolean redrawAll;
	public static boolean redrawBoard;
	public static boolean redrawStatus;
	public static boolean redrawMenu;
	public static boolean redrawSoftKeys;
	public static String leftSoftKeyText;
	public static int[] softKeyIds;
	public static String rightSoftKeyText;
	public static char[] menuText;
	public static int textX;
	public static int textY;
	public static int textHeight;
	public static int textPage;
	public static int textPageCount;
	private static int[] textLineStarts;
	private static int[] textLineEnds;
	private static int[] textLineWidths;
	private static boolean textDirty;
	public static int boardX;
	public static int columnGap;
	public static int rowGap;
	public static int stockX;
	private static byte[] saveBuffer;
	public static int redFinalScore;
	public static int blackFinalScore;
	public static int shutoutBonus;
	public static boolean redWonHand;
	public static int redDeadwood;
	public static int blackDeadwood;
	public static int redLaidOff;
	public static int blackLaidOff;
	public static int ginBonus;
	public static int undercutBonus;
	public static int knockChipGain;
	public static int suitedCard;
	public static int rowTitleId;
	public static long elapsedMillis;
	private static int debugLineIndex;
	public static int queuedMoveCount;
	public static int moveId;
	public static int[] savedCandidates;
	// Integrity keys: each method does nothing unless its key matches the entry in SplashCanvas.table.
	public static int guardKey0 = 60565;
	public static int guardKey2 = 53923;
	public static int guardKey3 = 37593;
	public static int guardKey4 = 39147;
	public static int guardKey5 = 42221;
	public static int guardKey6 = 27031;
	public static int guardKey7 = 9911;

	// Extends the runs and sets with free cards and returns the points of the cards added.
	private static int layOffCards() {
		if (guardKey3 != SplashCanvas.table[3]) {
			return 0;
		}
		int total = 0;
		for (int run = 0; run < bestRunCount; run++) {
			if (bestRunLengths[run] > 0) {
				// Cards are numbered suit * 13 + rank, so rank 0 is the lowest card of a suit and
				// 12 the highest; the checks on rank keep an extension from crossing into the next
				// suit.
				int rank = bestRunStarts[run] % 13;
				int lastRank = rank + bestRunLengths[run] - 1;
				int below = bestRunStarts[run] - 1;
				if (rank > 0 && takeDeadwoodCard(below)) {
					total += cardValue(below, false);
					bestRunStarts[run]--;
					bestRunLengths[run]++;
					if (rank > 1 && takeDeadwoodCard(below - 1)) {
						total += cardValue(below - 1, false);
						bestRunStarts[run]--;
						bestRunLengths[run]++;
					}
				}
				// This is computed after any downward extension, because bestRunStarts and bestRunLengths
				// may already have changed above.
				int above = bestRunStarts[run] + bestRunLengths[run];
				if (lastRank < 12 && takeDeadwoodCard(above)) {
					total += cardValue(above, false);
					bestRunLengths[run]++;
					if (lastRank < 11 && takeDeadwoodCard(above + 1)) {
						total += cardValue(above + 1, false);
						bestRunLengths[run]++;
					}
				}
			}
		}
		for (int set = 0; set < bestSetCount; set++) {
			if (bestSetMasks[set] > 0) {
				for (int suit = 0; suit < 4; suit++) {
					// The suit bit in bestSetMasks tells whether the set already holds that card, so a
					// card is never added twice.
					int card = suit * 13 + bestSetRanks[set];
					if ((bestSetMasks[set] & 1 << suit) == 0 && takeDeadwoodCard(card)) {
						total += cardValue(card, false);
						bestSetMasks[set] |= 1 << suit;
					}
				}
			}
		}
		return total;
	}

	private static void advancePhase(int delta) {
		if (guardKey5 != SplashCanvas.table[5]) {
			return;
		}
		timer += delta;
		switch (phase) {
			case 0:
				startHandSort();
				phase = 1;
				return;
			case 7:
				if ((flagBits & 0x10) == 0 && timer < 1000) {
					break;
				}
				if (gameType == 3) {
					stepScript();
				}
				phase = 8;
				return;
			case 8:
				finishRound();
				return;
			default:
				if (cardCounts[1] == 0 && phase == 5) {
					setEndPhase();
					return;
				}
				if (playerTurn) {
					handleInput();
					return;
				}
				handleAi();
				break;
		}
	}

	private static void endKnockTurn() {
		if (guardKey2 != SplashCanvas.table[2]) {
			return;
		}
		if (phase == 6 && !playerTurn) {
			repaintNeeded = true;
		}

		if (phase < 6) {
			playerTurn = !playerTurn;
			if (phase != 0 && playerTurn && gameType != 2 && gameType != 3) {
				autosavePending = true;
			}
		}

		if (playerTurn) {
			repaintNeeded = false;
			if (queuedMoveCount == 0) {
				int column;
				int cell;
				switch (phase) {
					case 1:
						column = 2;
						cell = -1;
						break;
					case 5:
						column = 1;
						cell = -1;
						break;
					case 6:
						column = 4;
						cell = 0;
						break;
					default:
						return;
				}

				setActiveColumn(column, cell);
			}
		} else {
			setActiveColumn(-1, -1);
		}
	}

	private static void paintTable(Graphics graphics) {
		if (guardKey0 != SplashCanvas.table[0]) {
			return;
		}
		CardTable.drawBoard(graphics);
		paintBoard(graphics, redDeals);
		if (playerTurn && (cellFlags[4] & 0xc0) == 0 && (phase == 1 || phase == 3 || phase == 2)) {
			int state = 0;
			if (phase == 1 || timer / 100 % 2 == 1) {
				if (activeColumn == 5) {
					state = 2;
				}

				if (activeColumn == 2) {
					state |= 1;
				}
			}

			CardTable.drawButtonPair(graphics, cellTop[2] + 36 + 8, state);
		}

		if (phase != 0 && phase != 7 && phase != 8) {
			CardTable.drawTitle(graphics, currentDeadwood);
			if (gameType == 1) {
				CardTable.drawSuitedCard(graphics, oklahomaUpcard);
			}
		}

		if (gameType != 2 && gameType != 3 && phase != 8) {
			CardTable.drawBanner(graphics, false, -1, blackTotal);
			CardTable.drawBanner(graphics, true, -1, redTotal);
		}
	}

	private static void setEndPhase() {
		if (guardKey3 != SplashCanvas.table[3]) {
			return;
		}
		cellFlags[0] |= 1;
		phase = 8;
	}

	/**
	 * Ends a hand: scores both players, lets the defender's cards be laid off onto the knocker's
	 * melds, adds bonuses, and decides whether the game is over.
	 */
	private static void settleRound(boolean redKnocked) {
		if (guardKey7 != SplashCanvas.table[7]) {
			return;
		}
		phase = 7;
		timer = 0;
		cellCounters[2] = 0;
		cellFlags[2] |= 0x100;
		cellCounters[1] = 0;
		cellFlags[1] |= 0x100;
		cellFlags[0] |= 1;
		// The hand is scored twice and the results are used in a fixed order: defender first, its
		// leftovers saved to cardList, then knocker. Scoring the knocker overwrites
		// deadwoodCards, so the copy must be made before that call.
		int defenderPoints = scoreDeadwood(redKnocked ? 0 : 4);
		moveId = 5;
		int defenderLayout = layoutMelds(0, !redKnocked);
		// laidOffCount holds how many defender cards were saved, and the two layoutCards calls
		// below use it to split cardList. It is cleared before the lay-off and set again
		// from deadwoodCount afterwards.
		laidOffCount = deadwoodCount;
		System.arraycopy(deadwoodCards, 0, cardList, 0, deadwoodCount);
		int knockerPoints = scoreDeadwood(redKnocked ? 4 : 0);
		redDeadwood = redKnocked ? knockerPoints : defenderPoints;
		blackDeadwood = redKnocked ? defenderPoints : knockerPoints;
		redLaidOff = 0;
		blackLaidOff = 0;
		ginBonus = 0;
		undercutBonus = 0;
		// moveId goes to 0 only while the knocker's cards are laid out, then goes back to the
		// value 5 set above, before the defender's cards are laid out.
		int savedMoveId = moveId;
		moveId = 0;
		layoutCards(layoutMelds(0, redKnocked), redKnocked, deadwoodCards, 0, deadwoodCount);
		deadwoodCount = laidOffCount;
		laidOffCount = 0;
		// Cards are laid off only when the knocker has points left; if the knocker scored 0, the
		// defender keeps the full count.
		if (knockerPoints != 0) {
			int laidOff = layOffCards();
			defenderPoints -= laidOff;
			if (redKnocked) {
				blackLaidOff = laidOff;
			} else {
				redLaidOff = laidOff;
			}
		}

		moveId = savedMoveId;
		// The defender's cards are laid out in two passes: the cards first saved, then the rest of
		// deadwoodCards after lay-off, with the second pass starting at the offset the first one
		// returns.
		int offset = layoutCards(defenderLayout, !redKnocked, cardList, 0, laidOffCount);
		layoutCards(offset, !redKnocked, cardList, laidOffCount, deadwoodCount - laidOffCount);
		applyQueuedMoves();
		// The difference is taken after lay-off. For example, knocker 8 and defender 20 with 5
		// laid off gives |8 - 15| = 7.
		int difference = Math.abs(knockerPoints - defenderPoints);
		redWonHand = redKnocked;
		if (knockerPoints == 0) {
			ginBonus = 25;
			if (gameType == 1) {
				if (redKnocked) {
					redBoxes += 2;
				} else {
					blackBoxes += 2;
				}
			}
		} else if (defenderPoints == 0) {
			redWonHand = !redKnocked;
			ginBonus = 25;
			if (gameType == 1) {
				if (redKnocked) {
					blackBoxes += 3;
				} else {
					redBoxes += 3;
				}
			}
		} else if (knockerPoints != 0 && defenderPoints <= knockerPoints) {
			redWonHand = !redKnocked;
			if (gameType == 1) {
				undercutBonus = 20;
				if (redKnocked) {
					blackBoxes++;
				} else {
					redBoxes++;
				}
			} else {
				undercutBonus = 25;
			}
		}

		int roundPoints = difference + ginBonus + undercutBonus;
		if (redWonHand) {
			redScore += roundPoints;
			redBoxes++;
			redWins++;
		} else {
			blackScore += roundPoints;
			blackBoxes++;
			blackWins++;
		}

		// Doubling is applied to the running per-player scores (redScore and blackScore) before
		// they are added to the totals, so each total gets the doubled amount.
		if (doubled) {
			redScore *= 2;
			blackScore *= 2;
		}

		redTotal += redScore;
		blackTotal += blackScore;
		redFinalScore = redTotal;
		blackFinalScore = blackTotal;
		// Game types 2 and 3 end after every hand. Otherwise the game ends once the winner's total
		// reaches 150 in type 1 or targetScore in other types.
		if (gameType == 2 || gameType == 3 || (redWonHand ? redTotal : blackTotal) >= (gameType == 1 ? 150 : targetScore)) {
			ended = true;
			if (gameType != 2 && gameType != 3) {
				int redFinal = redTotal;
				int blackFinal = blackTotal;
				if (redWonHand) {
					redFinal += 100;
				} else {
					blackFinal += 100;
				}

				// The final tally adds 100 for the game winner and 25 for each run counted. For
				// example, red winning with total 160 and 3 runs gives 160 + 100 + 75 = 335.
				redFinal += redBoxes * 25;
				blackFinal += blackBoxes * 25;
				redFinalScore = redFinal;
				blackFinalScore = blackFinal;
				shutoutBonus = 0;
				// If either side ends the game at 0, shutoutBonus gets the winner's final score, which
				// counts twice in knockChipGain.
				if (redFinal == 0 || blackFinal == 0) {
					shutoutBonus = redWonHand ? redFinal : blackFinal;
				}

				knockChipGain = 0;
				if (redWonHand) {
					knockChipGain = Math.max(0, redFinal - blackFinal) + shutoutBonus;
				}

				if (redWonHand) {
					gamesWon++;
					chipTotal += knockChipGain;
				} else {
					gamesLost++;
				}

				requestSave();
			}
		}

		playerTurn = false;
	}

	/**
	 * There are 2 result rows, plus 3 game-summary rows once a game in types other than 2 and 3
	 * has ended; this count has to match the row cases in getRowHandSlot, getRowTitleId and
	 * buildStatusText.
	 */
	private static int getRowCount() {
		if (guardKey4 != SplashCanvas.table[4]) {
			return 0;
		}
		int rows = 2;
		if (ended && gameType != 2 && gameType != 3) {
			rows += 3;
		}

		return rows;
	}

	private static int getRowHandSlot(int row) {
		if (guardKey4 != SplashCanvas.table[4]) {
			return 0;
		}
		// Rows are numbered from the end, so step 1 is always the last row, whether there are 2
		// rows or 5.
		int step = getRowCount() - row;
		switch (step) {
			case 1:
				return 7;
			case 2:
				return 6;
			default:
				return -1;
		}
	}

	private static int getRowTitleId(int row) {
		if (guardKey4 != SplashCanvas.table[4]) {
			return 0;
		}
		int step = getRowCount() - row;
		switch (step) {
			case 1:
				return 1644102020;
			case 2:
				return 1644102019;
			case 3:
				return 1644102013;
			case 4:
				return 1644102012;
			case 5:
				return 1644102001;
			default:
				return 0;
		}
	}

	/**
	 * Builds the text for one result row. A backtick joins a label to its value, a tilde starts a
	 * new item and a vertical bar starts a new group. Step 1 is black's hand, step 2 red's, steps
	 * 3 and 4 the black and red game summaries, and step 5 the winner's heading.
	 */
	private static void buildStatusText(int row) {
		if (guardKey5 != SplashCanvas.table[5]) {
			return;
		}
		resetTextBuffer();
		int step = getRowCount() - row;
		switch (step) {
			case 1:
				appendText(1644102022);
				appendChar('`');
				appendInt(blackDeadwood);
				if (blackLaidOff > 0) {
					appendChar('~');
					appendText(1644102024);
					appendChar('`');
					appendInt(blackLaidOff);
				}

				if (!redWonHand) {
					if (ginBonus > 0) {
						appendChar('~');
						appendText(1644102025);
						appendChar('`');
						appendInt(ginBonus);
					}

					if (undercutBonus > 0) {
						appendChar('~');
						appendText(1644102026);
						appendChar('`');
						appendInt(undercutBonus);
					}
				}

				appendChar('~');
				appendText(1644102027);
				appendChar('`');
				// The shown net is the hand count minus what was laid off, plus the bonuses, but
				// only when this side won the hand.
				appendInt(blackDeadwood - blackLaidOff + (redWonHand ? 0 : ginBonus + undercutBonus));
				appendChar('|');
				appendText(1644102028);
				appendChar('`');
				appendInt(blackScore);
				if (gameType != 2 && gameType != 3) {
					appendChar('~');
					appendText(1644102029);
					appendChar('`');
					appendInt(blackTotal);
					appendChar('|');
					appendText(1644102030);
					appendChar('`');
					appendInt(blackWins);
				}
				break;
			case 2:
				appendText(1644102022);
				appendChar('`');
				appendInt(redDeadwood);
				if (redLaidOff > 0) {
					appendChar('~');
					appendText(1644102024);
					appendChar('`');
					appendInt(redLaidOff);
				}

				if (redWonHand) {
					if (ginBonus > 0) {
						appendChar('~');
						appendText(1644102025);
						appendChar('`');
						appendInt(ginBonus);
					}

					if (undercutBonus > 0) {
						appendChar('~');
						appendText(1644102026);
						appendChar('`');
						appendInt(undercutBonus);
					}
				}

				appendChar('~');
				appendText(1644102027);
				appendChar('`');
				appendInt(redDeadwood - redLaidOff + (redWonHand ? ginBonus + undercutBonus : 0));
				appendChar('|');
				appendText(1644102028);
				appendChar('`');
				appendInt(redScore);
				if (gameType != 2 && gameType != 3) {
					appendChar('~');
					appendText(1644102029);
					appendChar('`');
					appendInt(redTotal);
					appendChar('|');
					appendText(1644102030);
					appendChar('`');
					appendInt(redWins);
				}
				break;
			case 3:
				appendText(1644102014);
				appendChar('`');
				appendInt(blackTotal);
				if (!redWonHand) {
					appendChar('~');
					appendText(1644102015);
					appendChar('`');
					appendInt(100);
				}

				appendChar('~');
				appendText(1644102016);
				appendChar('`');
				appendInt(blackBoxes * 25);
				appendChar('~');
				appendText(1644102017);
				appendChar('`');
				appendInt(blackWins);
				appendChar('~');
				appendText(1644102018);
				appendChar('`');
				appendInt(blackFinalScore);
				break;
			case 4:
				appendText(1644102014);
				appendChar('`');
				appendInt(redTotal);
				if (redWonHand) {
					appendChar('~');
					appendText(1644102015);
					appendChar('`');
					appendInt(100);
				}

				appendChar('~');
				appendText(1644102016);
				appendChar('`');
				appendInt(redBoxes * 25);
				appendChar('~');
				appendText(1644102017);
				appendChar('`');
				appendInt(redWins);
				appendChar('~');
				appendText(1644102018);
				appendChar('`');
				appendInt(redFinalScore);
				break;
			case 5:
				appendChar('^');
				appendText(redWonHand ? 1644102002 : 1644102003);
				appendChar('!');
				if (redWonHand) {
					return;
				}
				return;
			default:
				return;
		}
	}

	private static void finishRound() {
		if (guardKey5 != SplashCanvas.table[5]) {
			return;
		}
		showHandResults(redWonHand);
	}

	private static void openKnockGameMenu() {
		if (guardKey7 != SplashCanvas.table[7]) {
			return;
		}
		handSorting = false;
		setSoftKeys(0);
		pushState(3);
		requestAppState(1);
	}

	private static int scoreDeadwood(int player) {
		if (guardKey5 != SplashCanvas.table[5]) {
			return 0;
		}
		int total = 0;
		analyzeHand(player, -1, 0);
		for (int index = 0; index < deadwoodCount; ++index) {
			total += cardValue(deadwoodCards[index], false);
		}

		return total;
	}

	private static void resetScores() {
		if (guardKey5 != SplashCanvas.table[5]) {
			return;
		}
		canContinue = false;
		ended = true;
		skillLevel = 0;
		lowCardPoints = 0;
		targetScore = 100;
		shownTips = 0;
		resultsMusic = 0;
	}

	/**
	 * Fields must be read in the exact order writeProgress writes them. The per-game data exists
	 * only while a game is unfinished, and its layout depends on gameKind.
	 */
	private static void readProgress(DataInputStream dataInputStream) throws IOException {
		if (guardKey7 != SplashCanvas.table[7]) {
			return;
		}
		ended = dataInputStream.readBoolean();
		canContinue = !ended;
		// Stored as a byte and a short, so values outside those ranges will not survive a save and
		// load.
		skillLevel = dataInputStream.readByte();
		lowCardPoints = dataInputStream.readByte();
		targetScore = dataInputStream.readShort();
		shownTips = dataInputStream.readShort();
		if (!ended) {
			gameKind = dataInputStream.readByte();
			if (isKnockGame()) {
				readKnockGame(dataInputStream);
			}

			if (isMeldGame()) {
				readMeldGame(dataInputStream);
			}

			// The queued moves are cleared before readTable reads its data, so that the loaded values are not
			// overwritten.
			clearMoves();
			readTable(dataInputStream);
		}
	}

	private static void writeProgress(DataOutputStream dataOutputStream) throws IOException {
		if (guardKey2 != SplashCanvas.table[2]) {
			return;
		}
		dataOutputStream.writeBoolean(ended);
		dataOutputStream.writeByte(skillLevel);
		dataOutputStream.writeByte(lowCardPoints);
		dataOutputStream.writeShort(targetScore);
		dataOutputStream.writeShort(shownTips);
		canContinue = !ended;
		if (!ended) {
			dataOutputStream.writeByte(gameKind);
			if (isKnockGame()) {
				writeKnockGame(dataOutputStream);
			}

			if (isMeldGame()) {
				writeMeldGame(dataOutputStream);
			}

			writeTable(dataOutputStream);
		}
	}

	private static void dealNextHand() {
		if (guardKey6 != SplashCanvas.table[6]) {
			return;
		}
		if (isKnockGame()) {
			dealKnockHand();
		}

		if (isMeldGame()) {
			dealMeldHand();
		}
	}

	private static void startGameKind(int mode) {
		if (guardKey6 != SplashCanvas.table[6]) {
			return;
		}
		gameKind = mode;
		ended = false;
		autosavePending = false;
		clearKeyFlags();
		int state = -1;
		switch (gameKind) {
			case 0:
				setupKnockGame(0);
				break;
			case 1:
				setupKnockGame(1);
				break;
			case 2:
				state = 0;
				break;
			case 3:
				state = 1;
				break;
			case 4:
				state = 2;
				break;
			case 5:
				setupKnockGame(2);
				break;
			case 6:
				startScript(6);
				setupKnockGame(3);
				break;
			case 7:
				startScript(7);
				state = 3;
		}

		if (state != -1) {
			setupMeldGame(state);
		}
	}

	/**
	 * isKnockGame and isMeldGame cover disjoint sets of gameKind values. When neither matches,
	 * nothing is loaded, painted or advanced for that part.
	 */
	private static boolean isKnockGame() {
		if (guardKey7 != SplashCanvas.table[7]) {
			return false;
		}
		return gameKind == 0 || gameKind == 1 || gameKind == 5 || gameKind == 6;
	}

	private static boolean isMeldGame() {
		if (guardKey3 != SplashCanvas.table[3]) {
			return false;
		}
		return gameKind == 2 || gameKind == 3 || gameKind == 4 || gameKind == 7;
	}

	private static boolean isTutorial() {
		if (guardKey4 != SplashCanvas.table[4]) {
			return false;
		}
		return gameKind == 6 || gameKind == 7;
	}

	private static void updateFrame(int frameDelta) {
		if (guardKey7 != SplashCanvas.table[7]) {
			return;
		}
		// The demo time limit is checked only outside the tutorials and while loopSuspended is
		// false; a limit of 0 or less never ends the game.
		if (isDemoMode() && !isTutorial() && !loopSuspended) {
			elapsedMillis += (long) frameDelta;
			if (elapsedMillis > demoTimeLimit && demoTimeLimit > 0) {
				demoExpired = true;
			}

			if (demoExpired) {
				demoExpired = true;
				pushState(109);
				requestAppState(1);
				return;
			}
		}

		if (isTutorial() && atScriptPause()) {
			stepScript();
		} else if (!advanceTime(frameDelta)) {
			if (loaded) {
				loaded = false;
			}

			if (autosavePending) {
				autosavePending = false;
				requestSave();
			}

			// Each gameKind shows its intro message only once, marked by its bit in shownTips.
			// Game play only moves forward on frames when no message is shown.
			if ((shownTips & 1 << gameKind) == 0) {
				shownTips |= 1 << gameKind;
				switch (gameKind) {
					case 0:
					case 1:
					case 5:
						showMessage(getChars(1644101926), getChars(1644101941));
						break;
					case 2:
					case 3:
					case 4:
						showMessage(getChars(1644101926), getChars(1644101942));
						break;
					default:
						break;
				}
			} else {
				if (isKnockGame()) {
					advancePhase(frameDelta);
				}

				if (isMeldGame()) {
					advanceMeldPhase(frameDelta);
				}
			}
		}

		if (cheatsEnabled && (flagBits & 0x100000) != 0) {
			autoPlay = !autoPlay;
		}

		if ((flagBits & 0x2200000) != 0 && !panelVisible) {
			if (isKnockGame()) {
				openKnockGameMenu();
			}

			if (isMeldGame()) {
				openMeldGameMenu();
			}
		}

	}

	private static void paintGame(Graphics graphics) {
		if (guardKey7 != SplashCanvas.table[7]) {
			return;
		}
		if (isKnockGame()) {
			paintTable(graphics);
		}

		if (isMeldGame()) {
			paintMeldTable(graphics);
		}

		paintSoftKeys(graphics, CardTable.gameSoftKeyImages[CardTable.designInUse]);
	}

	private static void showHandResults(boolean redWon) {
		if (guardKey2 != SplashCanvas.table[2]) {
			return;
		}
		resultPage = 0;
		if (isKnockGame()) {
			rowCount = getRowCount();
		} else {
			rowCount = getMeldRowCount();
		}

		pushState(35);
		requestAppState(1);
		setSoftKeys(0);
		if (redWon) {
			resultsMusic = !ended ? 184549872 : 184549871;
		} else {
			resultsMusic = !ended ? 184549870 : 184549869;
		}

	}

	private static void showResultsPage() {
		if (guardKey3 != SplashCanvas.table[3]) {
			return;
		}
		for (int cell = 0; cell < 8; ++cell) {
			cellFlags[cell] |= 0x400;
		}

		int handSlot;
		// The hand slot is shown only in the knock games. Every cell first gets flag 0x400 set, and
		// then only the hand slot has it cleared (-1025 is ~0x400).
		if ((handSlot = isKnockGame() ? getRowHandSlot(resultPage) : -1) != -1) {
			cellFlags[handSlot] &= -1025;
			cellTop[handSlot] = (CardTable.splashImage.height) * 3 / 8 - 18;
		}

		rowTitleId = (isKnockGame() ? getRowTitleId(resultPage) : getMeldRowTitleId(resultPage));
		if (isKnockGame()) {
			buildStatusText(resultPage);
		} else {
			buildMeldRowText(resultPage);
		}

		openTextPanel(textBuffer);
	}

	public static String getStatusText() {
		if (guardKey5 != SplashCanvas.table[5]) {
			return null;
		}
		return statusText;
	}


	public static void logDebug(String message, boolean flush) {
		if (guardKey3 != SplashCanvas.table[3]) {
			return;
		}
		if (message == null) {
			message = "(null)";
		}

		System.out.println("DEBUG> " + message);
		int length;
		if (debugLines == null) {
			// The ring buffer holds as many lines as fit on the screen. When it is full, new lines
			// overwrite the oldest ones.
			debugLines = new String[screenHeight / (smallFont.getHeight() + 2)];
		}

		// Each pass takes the longest prefix that fits within screenWidth - 4. If not even one
		// character fits, the length is 0 and the loop never ends.
		while (message.length() > 0) {
			for (length = 0; length < message.length() && smallFont.stringWidth(message.substring(0, length + 1)) < screenWidth - 4; ++length) {
			}

			debugLines[debugLineIndex] = message.substring(0, length);
			debugLineIndex = (debugLineIndex + 1) % debugLines.length;
			message = message.substring(length);
		}

		if (flush) {
			repaintNow();
		}

	}



    
	
	
    private static byte[] buffer;
    

	private static int[] sortKeys;		// Temporary sort buffer

    public static int[] slotWidth;
    public static int[] slotHeight;
    public static int[] columnHidden;
    
	public static int[] columnSaved;
    public static int hoverCard;
    public static int[] moveFromPos;
    public static int[] moveToPos;
    public static int[] moveX;
    public static int[] moveY;
    public static int[] moveEndX;
    public static int[] moveEndY;
    public static int[] moveDelay;	// Start delay of each queued move
    public static boolean movesStarted;
    public static boolean collapsing;
	public static boolean rescoreHand;
    public static int moveTime;
    public static int animEnd;
    public static int prevHighlightX;
    public static int scrollIndex;
    public static int prevScrollIndex;
    public static int scrollTime;
	public static int dragColumn;
    public static int visibleSpans;

        // Each method below runs only while its key matches the one in SplashCanvas.table.

	/**
	 * Allocates the card and move tables.
	 */
	private static void initArrays()
	{
        // Every method below returns at once, or returns 0, unless its check key equals the
        // matching SplashCanvas entry.
        if(checkKey0 != SplashCanvas.table[0])
			return;
            
		sortKeys = new int[52];
        cardTable = new int[8][52];
		cardCounts = new int[8];
		cellLeft = new int[8];
        cellTop = new int[8];
        slotWidth = new int[8];
        slotHeight = new int[8];
        cellFlags = new int[8];
        cellCounters = new int[8];
        cardTaken = new boolean[52];
        columnStarts = new int[8];
        columnHidden = new int[8];
        
		columnCursors = new int[8];
		columnSaved = new int[8];
		moveFrom = new int[52];
        moveFromPos = new int[52];
        moveTo = new int[52];
        moveToPos = new int[52];
        moveX = new int[52];
		moveY = new int[52];
		moveEndX = new int[52];
		moveEndY = new int[52];
		moveDelay = new int[52];
        
        cardOffsets = new int[19];
		cardList = new int[52];
	}
    
    /**
	 * Reads the game state written by writeTable.
	 */
	
    private static void readTable(DataInputStream in)
			throws IOException
	{
        if(checkKey3 != SplashCanvas.table[3])
			return;
            
		// The fields must be read in exactly the order writeTable writes them.
		cardOrder = in.readByte();
        takenDiscard = in.readByte();
        activeColumn = in.readByte();
        playerTurn = in.readBoolean();
        
        int j = 0;
		int k = 0;
		for(; j < 8; j++)
		{
			cardCounts[j] = in.readByte();
			for(k = 0; k < cardCounts[j]; k++)
				cardTable[j][k] = in.readByte();

			// A restored column starts with its saved cursor equal to its live cursor.
			columnSaved[j] = columnCursors[j] = in.readByte();
		}

        
        for(j = 0; j < 52; j++)
			cardTaken[j] = in.readBoolean();

        // scrollIndex is cleared so scrollToCursor works out the view from zero. Copying it into
        // prevScrollIndex afterwards means the restored view does not animate a scroll.
        scrollIndex = 0;
		scrollToCursor(in.readByte());
        prevScrollIndex = scrollIndex;
        
        meldCount = in.readByte();
		// meldCount+1 offsets are stored, including the closing one. cardOffsets holds 19 entries,
		// so meldCount must stay at 18 or less.
		for(j = 0; j <= meldCount; j++)
			cardOffsets[j] = in.readByte();
            
		dragColumn = in.readByte();
    }
	
	/**
	 * Writes the current game state.
	 */
	private static void writeTable(DataOutputStream out)
			throws IOException
	{
        if(checkKey7 != SplashCanvas.table[7])
			return;
            
		out.writeByte(cardOrder);
        out.writeByte(takenDiscard);
        out.writeByte(activeColumn);
        out.writeBoolean(playerTurn);
        
        int j = 0;
		int k = 0;
		for(; j < 8; j++)
		{
			out.writeByte(cardCounts[j]);
			for(k = 0; k < cardCounts[j]; k++)
				out.writeByte(cardTable[j][k]);

			out.writeByte(columnCursors[j]);
		}
        
        for(j = 0; j < 52; j++)
			out.writeBoolean(cardTaken[j]);

		// cursorIndex is stored here, and readTable passes it back through scrollToCursor.
		out.writeByte(cursorIndex);
        out.writeByte(meldCount);
		for(j = 0; j <= meldCount; j++)
			out.writeByte(cardOffsets[j]);
            
		out.writeByte(dragColumn);
	}
    
    // Clears the queued moves.
	
    private static void clearMoves()
	{
        if(checkKey1 != SplashCanvas.table[1])
			return;
            
        queuedMoveCount = 0;
		movesStarted = false;
		collapsing = false;
        moveId = 0;
        for(int j = 0; j < 8; j++)
			columnHidden[j] = 0;

    }
	
	/*	Deals a new game.  If s is given, its characters are card numbers that fix the order of the deal. */
	private static void deal(String s)
	{
        if(checkKey2 != SplashCanvas.table[2])
			return;
            
		if (cheatsEnabled && cardFlags == null) {
			cardFlags = new byte[8][52];
		}
		
        clearMoves();
        takenDiscard = -1;
        rescoreHand = false;
		currentDeadwood = 0;
        for(int i = 0; i < 8; i++)
		{
			cardCounts[i] = 0;
			columnCursors[i] = -1;
			columnSaved[i] = -1;
            cellCounters[i] = 0;
		}

        dragColumn = -1;
        cursorIndex = scrollIndex = prevScrollIndex = meldCount = 0;
        cardOffsets[0] = 0;
        
		cardOrder = 1;
		cardCounts[1] = 52;
		activeColumn = -1;
		visibleSpans = 0;
        prevHighlightX = -1;
		
        for(int i = 0; i < 52; i++)
		{
			cardTable[1][i] = i;
			// Random keys are masked to 16 bits so they always stay below the fixed keys above.
			sortKeys[i] = random.nextInt() & 0xffff;
            cardTaken[i] = false;
		}
        if(s != null)
		{
			for(int i = 0; i < s.length(); i++)
				sortKeys[s.charAt(i)] = 0x10000 + s.length() - i;
		} 
		else if(cheatsEnabled)
		{
			switch(gameVariant)
			{
			case 1:
				for(int i = 0; i < 13; i++)
				{
					// Variant 1 gives cards 13, 16, ..., 49 the even keys and cards 0..12 the odd
					// keys just above them. The tail of the deal therefore alternates card 13,
					// card 0, card 16, card 1, and so on.
					sortKeys[13 + i * 3] = 0x10000 + i * 2;
					sortKeys[i] = 0x10001 + i * 2;
				}
				break;
            default:
                break;
			}
		}
		// The shuffle is a sort of slot 1 by sortKeys; cardTable[1] starts as 0..51 in order.
		mergeSort(1, 0, 51);
	}
	
	// Sets the position, size and flags of a slot; slot 3 is fitted to whole 30-pixel spans.
	private static void setSlot(int slot, int x, int y, int width, int height, int flags)
	{
        if(checkKey4 != SplashCanvas.table[4])
			return;
            
		if(slot == 3)
		{
			// Slot 3 is cut to whole 30-pixel spans with 5 pixels of margin and centred. For width =
			// 200: visibleSpans = (200-25)/30 = 5, width = 5*30-5 = 145, and x moves right by
			// (200-145)/2 = 27.
			visibleSpans = (width - 5 - 20) / 30;
			int fittedWidth = visibleSpans * 30 - 5;
			x += (width - fittedWidth) / 2;
			width = fittedWidth;
		}
        cellLeft[slot] = x;
        cellTop[slot] = y;
        slotWidth[slot] = width;
        slotHeight[slot] = height;
        cellFlags[slot] = flags;
    }

    // Queues a card move and applies it at once.
	
    private static void applyMove(int from, int fromPos, int to, int toPos, int flags)
	{
        if(checkKey4 != SplashCanvas.table[4])
			return;
        queueMove(from, fromPos, to, toPos, flags);
        applyQueuedMoves();
    }
    
    private static void queueMove(int from, int fromPos, int to, int toPos, int flags)
	{
        if(checkKey0 != SplashCanvas.table[0])
			return;
            
		takenDiscard = -1;
        // With from == -1, fromPos holds a card number. The search replaces it with the slot and
        // index of that card, and setting j to 7 ends the outer loop after the match.
        if(from == -1)
			slots:
        for(int j = 0; j < 8; j++)
			{
            for(int pos = 0; pos < cardCounts[j]; pos++)
            if(cardTable[j][pos] == fromPos)
			{
                from = j;
                fromPos = pos;
                j = 7;
				continue slots;
			}

		}
		// fromPos == -1 means the top card of the slot, skipping any card already queued to move
		// from it.
		if(fromPos == -1)
		{
            boolean alreadyQueued;
			fromPos = cardCounts[from];
            do
			{
                alreadyQueued = false;
                fromPos--;
                for(int k = 0; k < queuedMoveCount; k++)
                if(moveFrom[k] == from && moveFromPos[k] == fromPos)
				{
                    alreadyQueued = true;
					break;
				}

            }
            while(alreadyQueued);
		}
        if(fromPos != -1)
		{
            int card = cardTable[from][fromPos];
            // Flag 4 records the moved card in takenDiscard, alreadyQueued 2 inserts it in rank order, alreadyQueued 1
            // marks it taken and alreadyQueued 8 sets rescoreHand.
            takenDiscard = (flags & 4) != 0 ? card : -1;
            if((flags & 2) != 0)
				toPos = findInsertIndex(to, card);
            else if(toPos == -1)
				toPos = cardCounts[to];
            if((flags & 1) != 0)
				cardTaken[card] = true;
            moveFrom[queuedMoveCount] = from;
			moveFromPos[queuedMoveCount] = fromPos;
			moveTo[queuedMoveCount] = to;
			moveToPos[queuedMoveCount] = toPos;
            moveX[queuedMoveCount] = cardX(from, fromPos);
            moveY[queuedMoveCount] = cardY(from, fromPos);
            // Each queued move starts 100 ms after the one before. The last of n moves starts at
            // (n-1)*100 and ends 500 later.
            moveDelay[queuedMoveCount] = moveId++ * 100;
            rescoreHand = (flags & 8) != 0;
			queuedMoveCount++;
		}
    }

    // Applies the queued moves to the card table.
	
	private static void applyQueuedMoves()
	{
        if(checkKey1 != SplashCanvas.table[1])
			return;
            
        if(queuedMoveCount == 0)
			return;
            
        int last = queuedMoveCount - 1;
        // The final move decides the active column, except when it lands in slot 3.
        if(moveTo[last] != 3)
			setActiveColumn(moveTo[last], moveToPos[last]);
        cellCounters[moveTo[last]] = 0;
        for(int j = 0; j < queuedMoveCount; j++)
		{
            int from = moveFrom[j];
			int fromPos = moveFromPos[j];
			int to = moveTo[j];
			int toPos = moveToPos[j];
            if(to == 3)
			{
                // A card moving into slot 3 grows the span under the cursor. At the last span a
                // new boundary is added; otherwise every later boundary shifts up by one.
                if(cursorIndex == meldCount)
					cardOffsets[++meldCount] = cardOffsets[cursorIndex] + 1;
                else
                    for(int i = cursorIndex + 1; i <= meldCount; i++)
						cardOffsets[i]++;

            }
            // If the target index already holds a card, the entries above it shift up to make
            // room. Otherwise the slot is padded with -1 up to that index.
            if(cardCounts[to] > toPos && cardTable[to][toPos] != -1)
			{
                for(int l = cardCounts[to]; l > toPos; l--)
					cardTable[to][l] = cardTable[to][l - 1];

                cardCounts[to]++;
			} 
			else
			{
                while(toPos >= cardCounts[to])
					cardTable[to][cardCounts[to]++] = -1;
                    
            }
            cardTable[to][toPos] = cardTable[from][fromPos];
			// The source entry becomes -1 rather than being removed, so indices of other queued
			// moves stay valid.
			cardTable[from][fromPos] = -1;
            // Unless the source slot has flag 2, trailing -1 entries are trimmed. In slot 3 the
            // last span boundary is clamped to the new count, and an empty final span is dropped.
            if((cellFlags[from] & 2) == 0)
				while(cardCounts[from] > 0 && cardTable[from][cardCounts[from] - 1] == -1)
				{
					cardCounts[from]--;
					if(from == 3)
					{
						if(cardOffsets[meldCount] > cardCounts[from])
							cardOffsets[meldCount] = cardCounts[from];
						if(spanLength(meldCount - 1) == 0)
							meldCount--;
					}
				}
            if(columnHidden[from] == 0)
			{
                columnStarts[from] = fromPos;
				columnHidden[from] = -1;
			} 
			else
			{
                int start = Math.min(fromPos, columnStarts[from]);
                int end = Math.max(fromPos + 1, columnStarts[from] - columnHidden[from]);
                columnStarts[from] = start;
				columnHidden[from] = start - end;
			}
            // columnStarts and columnHidden track the range of indices touched in the target slot.
            // A 0 count starts a new range of length 1; otherwise the range is widened to cover
            // toPos.
            if(columnHidden[to] == 0)
			{
                columnStarts[to] = toPos;
                columnHidden[to] = 1;
			} 
			else
			{
                int rangeStart = Math.min(toPos, columnStarts[to]);
                int rangeEnd = Math.max(toPos + 1, columnStarts[to] + columnHidden[to]);
                columnStarts[to] = rangeStart;
				columnHidden[to] = rangeEnd - rangeStart;
			}
		}

        // End positions are taken only after the table changes, so they reflect the new layout.
        updateMoveGeometry();
        moveTime = 0;
		repaintNeeded = false;
        if(cheatsEnabled && autoPlay)
		{
            analyzeHand(4, -1, 1);
			analyzeHand(0, -1, 1);
		}
    }

	// Computes the target positions and the end time of the queued moves.
	
    private static void updateMoveGeometry()
	{
        if(checkKey0 != SplashCanvas.table[0])
			return;
            
        animEnd = 0;
        for(int j = 0; j < queuedMoveCount; j++)
		{
            int to = moveTo[j];
			int toPos = moveToPos[j];
            moveEndX[j] = cardX(to, toPos);
            moveEndY[j] = cardY(to, toPos);
            // animEnd is the latest start delay plus the 500 ms move time.
            animEnd = Math.max(animEnd, moveDelay[j] + 500);
        }

    }
	
	// Rank/suit sort keys
	
    private static int rankSuitKey(int card)
	{
        if(checkKey3 != SplashCanvas.table[3])
			return 0;
            
        switch(cardOrder)
		{
        case 0:
            return card;

        case 1:
            // Order 1 is rank-major: card card has rank card%13 and group card/13. Card 14 gives 1*4+1 = 5
            // and card 1 gives 4.
            return card % 13 * 4 + card / 13;
        }
        return 0;
    }

    private static int findInsertIndex(int column, int card)
	{
        if(checkKey5 != SplashCanvas.table[5])
			return 0;
            
        int j = 0;
		int count = cardCounts[column];
		int cardKey = rankSuitKey(card);
        for(; j < count && rankSuitKey(cardTable[column][j]) < cardKey; j++) { }
		return j;
    }

    private static void revealOpponentHand()
	{
        if(checkKey6 != SplashCanvas.table[6])
			return;
            
		hoverCard = -1;
		
        cellCounters[0] = 0;
        // Sets flag bits 128 and 1 on slot 0 before sorting it by rank keys.
        cellFlags[0] |= 129;
        for(int i = 0; i < cardCounts[0]; i++)
			sortKeys[i] = rankSuitKey(cardTable[0][i]);

        mergeSort(0, 0, cardCounts[0] - 1);
        handSorting = true;
    }

    private static void startHandSort()
	{
        if(checkKey3 != SplashCanvas.table[3])
			return;
            
        if(columnCursors[4] != -1)
		{
            hoverCard = cardTable[4][columnCursors[4]];
            columnSaved[4] = columnCursors[4];
            columnCursors[4] = -1;
            // A negative counter delays the lift animation of the deselected card by 500.
            cellCounters[4] = -500;
		} 
		else
		{
            hoverCard = -1;
            cellCounters[4] = 0;
		}
        cellFlags[4] |= 64;
        for(int i = 0; i < cardCounts[4]; i++)
			sortKeys[i] = rankSuitKey(cardTable[4][i]);

		handSorting = true;
		CardTable.playMusic(184549867);
    }
	
	private static void mergeSort(int column, int first, int last)
	{
        if(checkKey5 != SplashCanvas.table[5])
			return;
            
		int left = first;
		
        int[] cards = cardTable[column];
		if(left < last)
		{
            int mid = (left + last) / 2;
			mergeSort(column, left, mid);
			mergeSort(column, mid + 1, last);
            int leftEnd = mid;
            // This merge works in place. A right-hand element that is not smaller is moved down by
            // shifting the block before it, so the cost can grow with the square of the range.
            // Cards and keys move together.
            for(int right = mid + 1; left <= leftEnd && right <= last;)
			{
                if(sortKeys[left] < sortKeys[right])
				{
					left++;
				} 
				else
				{
                    int key = sortKeys[right];
					int card = cards[right];
                    for(int pos = right - 1; pos >= left; pos--)
					{
						sortKeys[pos + 1] = sortKeys[pos];
						cards[pos + 1] = cards[pos];
					}

					sortKeys[left] = key;
					cards[left] = card;
					left++;
					leftEnd++;
					right++;
				}
			}

		}
        if(cheatsEnabled && autoPlay)
		{
            analyzeHand(4, -1, 1);
			analyzeHand(0, -1, 1);
		}
    }

    // Compute the span that this card is on.

    private static int spanIndexOf(int cardIndex) {
        if (checkKey5 != SplashCanvas.table[5]) {
            return 0;
        }

        int i = 0;
        // Span i covers card indices from cardOffsets[i] up to cardOffsets[i+1]; cards past the
        // last boundary count as the last span.
        while (i < meldCount && cardIndex >= cardOffsets[i + 1]) {
            i++;
        }
        return i;
    }

    // Return the number of cards in a span

    private static int spanLength(int span) {
        if (checkKey4 != SplashCanvas.table[4]) {
            return 0;
        }

        // Spans at or after meldCount are empty.
        if (span >= meldCount) {
            return 0;
        }
        return cardOffsets[span + 1] - cardOffsets[span];
    }

    /**
	 * Scroll the slot 3 view to make a particular span visible.  Scrolling
	 * changes the location of where a card is drawn, so it changes the user
	 * interface, even though it does not change the model (logical interface)
	 * per se.
	 */
	private static void scrollToCursor(int cursor)
	{
        if(checkKey4 != SplashCanvas.table[4])
			return;
            
        prevScrollIndex = scrollIndex;
        // The view keeps the cursor within visibleSpans visible spans, scrolling by the smallest
        // amount needed.
        if(cursor < scrollIndex)
			scrollIndex = cursor;
        if(cursor >= scrollIndex + visibleSpans)
			scrollIndex = cursor - visibleSpans + 1;
		scrollTime = 0;
        cursorIndex = cursor;
    }

    // return x location for specified card

    private static int cardX(int column, int position)
	{
        if(checkKey2 != SplashCanvas.table[2])
			return 0;
            
        int x = cellLeft[column];
        if(column == 3)
		{
            int span = spanIndexOf(position) - scrollIndex;
			// During a scroll, an offset eased by easeOut over 500 ms is added: 30 pixels for
			// each span scrolled.
			if(scrollIndex != prevScrollIndex)
			{
                x += easeOut(30 * (scrollIndex - prevScrollIndex), 0, scrollTime, 500);
            }
            return x + span * 30;
        }
        
        boolean fanned = (cellFlags[column] & 2) != 0;
        int width = 25;
        if(fanned)
		{
            // Fanned slots need 25 pixels plus 8 per extra card. Slot 2 is shrunk so it ends 8
            // pixels before the CardTable.dropFrameWidth area at the screen edge.
            width += (cardCounts[column] - 1) * 8;
            if(column == 2 && CardTable.dropFrameWidth > 0)
            if(cellLeft[column] + width - 25 + CardTable.dropFrameWidth + 8 > screenWidth)
				width = screenWidth - (8 + CardTable.dropFrameWidth + cellLeft[column] - 25);
        }
        width = Math.min(width, slotWidth[column]);
        boolean centred = (cellFlags[column] & 4) != 0;
        if(centred)
			x += (slotWidth[column] - width) / 2;
        if(fanned && cardCounts[column] > 0)
		{
            if(cardCounts[column] > 1)
				x += ((width - 25) * position) / (cardCounts[column] - 1);
            // A value of -1 means cards left a range in this slot, and 1 means cards arrived.
            // Cards below the range edge stay put unless the slot is centred.
            if(columnHidden[column] == -1)
			{
                if(position < columnStarts[column])
				{
                    if(centred)
						x += easeOut(0, 4, moveTime, animEnd);
                    else
						return x;
                } 
				else
				{
					x -= easeOut(0, 4, moveTime, animEnd);
				}   
            }
			 else if(columnHidden[column] == 1)
            if(position < columnStarts[column])
			{
                if(centred)
					x += easeOut(4, 0, moveTime, animEnd);
                else
					return x;
            } 
			else
			{
				x -= easeOut(4, 0, moveTime, animEnd);
			}
        }
        return x;
    }

    // return y location for specified card

    private static int cardY(int column, int position)
	{
        if(checkKey1 != SplashCanvas.table[1])
			return 0;
        
        int y = cellTop[column];
        if(column == 3)
		{
            int span = spanIndexOf(position);
			int spanLen = spanLength(span);
            if(spanLen > 1)
			{
                // Within a span, the first position lies flat, the second drops 8 pixels and later
                // ones drop by a step. The depth is capped by the height of slot 3.
                int depth = Math.min(position - cardOffsets[span], 2 + ((slotHeight[3] - 24) + 1) / 2);
                if(depth >= 1)
				{
                    y += 8;
                    if(depth >= 2)
					{
                        // The step shares the spare height among spanLen-2 cards and is clamped to
                        // between 2 and 8 pixels.
                        int step = Math.max(2, Math.min(8, (slotHeight[3] - 36 - 8) / (spanLen - 2)));
						y += step * (depth - 1);
                    }
                }
            }
        } 
        else
		{
            if((cellFlags[column] & 0x10) != 0)
            {
                Sprite glyph = CardTable.pickTier(cardCounts[column]);
                if(glyph != null)
					y -= glyph.height - 3;
            }
            // With flag 8, the cursor position rises 11 pixels and the previously saved position drops
            // back, both over 500 ms.
            if((cellFlags[column] & 8) != 0)
                if(position == columnCursors[column])
					y -= easeOut(0, 11, cellCounters[column] + 500, 500);
                else
                    if(position == columnSaved[column])
						y -= easeOut(11, 0, cellCounters[column] + 500, 500);
        }
        return y;
    }


    public static GameScreen view;
    private static Command command;
    private static int[] auxValues;
    private static int[] auxIndices;
    private static byte[] rawData;
    private static byte[] rawFlags;
    private static byte[] rawValues;
    public static boolean aiMelding;
    // Rank labels for rankChars, ace to king; rank 9 (ten) is drawn as '1' then '0'.
    public static String rankLabels = "A234567891JQK";
    public static int highlightX;
    public static int highlightY;
    public static int prevHighlightY;
    public static int highlightTime;
    // Compared against SplashCanvas.table; on a mismatch the methods bail out early.

    /**
     * Advances all time-driven state by delta milliseconds and reports whether the frame needs
     * repainting. repaintNeeded is cleared first and only set again when a pending move finishes
     * collapsing while no menu, drag or auto move is active.
     */
    private static boolean advanceTime(int delta)
    {
        if (CardGame.checkKey3 != SplashCanvas.table[3])
            return false;

        boolean needsRepaint = false;
        repaintNeeded = false;
        highlightTime += delta;
        if (scrollIndex != prevScrollIndex) {
            needsRepaint = true;
            scrollTime += delta;
            // Scroll changes count as animating for 500 ms; once that elapses prevScrollIndex
            // catches up with scrollIndex and the move geometry is recomputed if a move is on
            // screen.
            if (scrollTime >= 500) {
                prevScrollIndex = scrollIndex;
                if (queuedMoveCount > 0 && movesStarted)
                    updateMoveGeometry();
            }
        }
        for (int i = 0; i < 8; i++) {
            cellCounters[i] += delta;
            if ((cellFlags[i] & 0x40) != 0) {
                needsRepaint = true;
                // The 0x40 phase lasts 150 ms per card, so a column of 4 cards finishes after 600
                // ms; afterwards the column is sorted and moved into the 0x80 phase with a fresh
                // counter.
                if (cellCounters[i] < 150 * cardCounts[i])
                    continue;
                CardTable.playMusic(184549864);
                // -65 is ~0x40 and -129 is ~0x80, so each mask clears just one phase bit and keeps
                // the rest.
                cellFlags[i] &= -65;
                cellFlags[i] |= 0x80;
                mergeSort(i, 0, cardCounts[i] - 1);
                cellCounters[i] = 0;
                continue;
            }
            if ((cellFlags[i] & 0x800) != 0) {
                if (cellCounters[i] < 1000)
                    continue;
                // -2049 is ~0x800; after 1000 ms the column leaves this phase, sets bit 1 and pins
                // its top at 11.
                cellFlags[i] &= -2049;
                cellFlags[i] |= 1;
                cellTop[i] = 11;
                // This resets column 0's counter, not column i's.
                cellCounters[0] = 0;
                continue;
            }
            if ((cellFlags[i] & 0x80) != 0) {
                needsRepaint = true;
                if (cellCounters[i] >= 150 * cardCounts[i]) {
                    AudioPlayer.stop();
                    cellFlags[i] &= -129;
                    if (hoverCard != -1) {
                        columnSaved[i] = -1;
                        columnCursors[i] = findCardIndex(i, hoverCard);
                        // A negative counter holds off the next timed step for 500 ms before it
                        // counts up past zero again.
                        cellCounters[i] = -500;
                        targetHighlightX = -1;
                    }
                    handSorting = false;
                }
                continue;
            }
            if ((cellFlags[i] & 0x100) == 0)
                continue;
            // Converts elapsed milliseconds into pixels at screenWidth pixels per second, e.g. 50
            // ms on a 176 px screen moves 8 px; the counter is zeroed so each tick is only counted
            // once.
            cellLeft[i] -= cellCounters[i] * screenWidth / 1000;
            cellCounters[i] = 0;
            // The column is emptied once it has scrolled fully past its limit, i.e. when offset
            // plus limit is no longer positive.
            if (cellLeft[i] + slotWidth[i] > 0)
                continue;
            cardCounts[i] = 0;
            cellFlags[i] &= -257;
        }

        if (queuedMoveCount > 0) {
            if (movesStarted) {
                // The move clock moveTime only runs while no scroll is in progress, so a scroll
                // pauses the move animation.
                if (scrollIndex == prevScrollIndex)
                    moveTime += delta;
            } else {
                movesStarted = true;
            }
            if (collapsing) {
                clearMoves();
                for (int i = 0; i < 8; i++)
                    if (!isSpecialColumn(i)) {
                        int count = 0;
                        for (int src = 0; src < cardCounts[i]; src++)
                            if (cardTable[i][src] != -1)
                                count++;

                        // Compacts the column in place by dropping -1 holes while keeping order;
                        // count is taken first so src never overtakes dst. For column 3 each
                        // skipped hole also shifts every later cardOffsets entry down by one so
                        // the spans still point at the same cards.
                        int dst = 0;
                        for (int src = 0; src < count; src++) {
                            while (cardTable[i][dst] == -1) {
                                dst++;
                                if (i == 3) {
                                    for (int k = 0; k <= meldCount; k++)
                                        if (cardOffsets[k] >= dst)
                                            cardOffsets[k]--;

                                }
                            }
                            cardTable[i][src] = cardTable[i][dst++];
                        }

                        cardCounts[i] = count;
                        if (cheatsEnabled && autoPlay) {
                            analyzeHand(4, -1, 1);
                            analyzeHand(0, -1, 1);
                        }
                    }

                if (rescoreHand) {
                    rescoreHand = false;
                    analyzeHand(4, -1, 0);
                    currentDeadwood = 0;
                    // currentDeadwood becomes the summed value of the deadwoodCards found for column
                    // 4.
                    for (int j = 0; j < deadwoodCount; j++)
                        currentDeadwood += cardValue(deadwoodCards[j], false);

                }
            } else {
                needsRepaint = true;
                if (moveTime >= animEnd) {
                    collapsing = true;
                    if (!playerTurn)
                        repaintNeeded = true;
                    if (aiMelding || autoMove)
                        repaintNeeded = false;
                }
            }
        }
        return needsRepaint;
    }

    /**
     * Paints the columns in two passes: with _far true only the background part (bottom cards, or
     * the single top visible card of ordinary columns), with _far false the cards drawn over the
     * moving cards. Columns with 0x400 are skipped in both.
     */
    private static void paintColumns(Graphics g, boolean background)
    {
        if (CardGame.checkKey6 != SplashCanvas.table[6])
            return;
        for (int column = 0; column < 8; column++) {
            int startCard = 0;
            int cardCount = 0;
            if ((cellFlags[column] & 0x400) != 0)
                continue;
            if (column == 3 || (cellFlags[column] & 2) != 0) {
                if (columnHidden[column] != 0) {
                    if (!background) {
                        startCard = columnStarts[column];
                        if (columnHidden[column] > 0)
                            startCard += columnHidden[column];
                        cardCount = cardCounts[column] - startCard;
                    } else {
                        cardCount = columnStarts[column];
                    }
                } else if (background == (column != 4))
                    cardCount = cardCounts[column];
            } else if (background) {
                startCard = cardCounts[column] - 1;
                if (columnHidden[column] > 0) {
                    // Walks down past the hidden range columnStarts..columnStarts+columnHidden so
                    // the shown card is the highest one not hidden; if all are hidden startCard
                    // ends at -1 and nothing is drawn.
                    for (; startCard >= 0 && startCard >= columnStarts[column] && startCard < columnStarts[column] + columnHidden[column]; startCard--);
                }
                if (startCard >= 0)
                    cardCount = 1;
            }
            for (int i = startCard; i < startCard + cardCount; i++) {
                int x = cardX(column, i);
                // Cards whose left edge lies off screen or within 25 px of the right edge are
                // skipped; 25 is taken here as the card width.
                if (x < 0 || x > screenWidth - 25)
                    continue;
                int y = cardY(column, i);
                int topContentHeight = 36;
                if ((cellFlags[column] & 0x10) != 0)
                    topContentHeight += cellTop[column] - y;
                if (dragColumn == -1 && column == activeColumn && (cellFlags[column] & 0x200) == 0 && i == columnCursors[column]) {
                    // The highlight sits midway between this card and the next when cards are
                    // fanned, otherwise 12 px in, about the card's centre.
                    if (i < (startCard + cardCount) - 1 && (cellFlags[column] & 8) == 0) {
                        int nextX = cardX(column, i + 1);
                        highlightX = (x + nextX) / 2 + 1;
                    } else {
                        highlightX = x + 12;
                    }
                    highlightY = (cellFlags[column] & 8) == 0 ? y : cellTop[column] - 11;
                }
                if (cardTable[column][i] == -1)
                    continue;
                if (autoPlay || (cellFlags[column] & 1) != 0) {
                    if (autoPlay) {
                        y += topContentHeight - 36;
                        if ((cellFlags[column] & 0x10) != 0)
                            drawTextWithAlign(g, CardTable.primaryFont, intToChars(cardCounts[column]), x + 12, y - 1, 33);
                    }
                    // Each card starts its flip staggered by its position; the total phase spans
                    // 150 ms per card plus one, matching the timers in advanceTime.
                    int phaseTime = 150 * (cardCounts[column] + 1);
                    if (i != columnCursors[column] && (cellFlags[column] & 0x40) != 0) {
                        int curTop = phaseTime - cellCounters[column] - (phaseTime - 600) * (cardCounts[column] - i) / cardCounts[column];
                        // bounce peaks at 18 px when curTop is 300, halfway through the 600 ms
                        // flip, and is 0 at both ends.
                        int bounce = interpolate(0, 18, 300 - Math.abs(300 - curTop), 300);
                        CardTable.drawFlippingCard(g, x, y - bounce, cardTable[column][i], curTop, 600);
                    } else if (i != columnCursors[column] && (cellFlags[column] & 0x800) != 0) {
                        int curTop = interpolate(y, 11, cellCounters[column], 1000);
                        CardTable.drawFlippingCard(g, x, curTop, cardTable[column][i], 0, 600);
                    } else if (i != columnCursors[column] && (cellFlags[column] & 0x80) != 0) {
                        int curTop = phaseTime - cellCounters[column] - (phaseTime - 600) * i / cardCounts[column];
                        int bounce = interpolate(0, 18, 300 - Math.abs(300 - curTop), 300);
                        CardTable.drawFlippingCard(g, x, y - bounce, cardTable[column][i], 600 - curTop, 600);
                    } else if (dragColumn == -1 || column == activeColumn || ((cellFlags[column] & 8) != 0 && i == columnCursors[column]))
                        CardTable.drawFace(g, x, y, cardTable[column][i]);
                    else
                        CardTable.drawDimmedFace(g, x, y, cardTable[column][i]);
                    if (autoPlay && (column == 4 || column == 0)) {
                        byte flags = cardFlags[column][i];
                        int color = 0;
                        // Each flag bit adds one colour channel: bit 1 blue, bit 2 green, bit 4
                        // red.
                        if ((flags & 1) != 0)
                            color |= 255;
                        if ((flags & 2) != 0)
                            color |= 65280;
                        if ((flags & 4) != 0)
                            color |= 0xff0000;
                        g.setColor(color);
                        g.fillRect(x + 1, (y + topContentHeight) - 5, 4, 4);
                    }
                } else if ((cellFlags[column] & 0x10) != 0)
                    CardTable.drawStack(g, x, y, cardCounts[column]);
                else
                    CardTable.drawCardBack(g, x, y);
            }

        }

    }

    /**
     * Draws the cards of the pending move. With onlyMovers true, those already arrived or headed
     * to column 6 or 7; otherwise the rest in reverse order so earlier movers end up on top.
     */
    private static void paintMovingCards(Graphics g, boolean onlyMovers)
    {
        if (CardGame.checkKey2 != SplashCanvas.table[2])
            return;
        for (int i = 0; i < queuedMoveCount; i++) {
            int idx = i;
            if (!onlyMovers)
                idx = (queuedMoveCount - 1) - i;
            if (onlyMovers == (moveTime >= moveDelay[idx] + 500 || isSpecialColumn(moveTo[idx]))) {
                int x = interpolate(moveX[idx], moveEndX[idx], moveTime - moveDelay[idx], 500);
                int y = interpolate(moveY[idx], moveEndY[idx], moveTime - moveDelay[idx], 500);
                if ((cellFlags[moveFrom[idx]] & 2) != 0 || moveTime >= moveDelay[idx]) {
                    boolean faceUp = (cellFlags[moveFrom[idx]] & 1) != 0;
                    boolean targetFaceUp = (cellFlags[moveTo[idx]] & 1) != 0;
                    if (onlyMovers)
                        faceUp = targetFaceUp;
                    int card = cardTable[moveTo[idx]][moveToPos[idx]];
                    int flipAmt = moveTime - moveDelay[idx];
                    // flipAmt of 500 draws the face, -500 the back; a card going between a
                    // face-up and a face-down slot flips over the 500 ms flight.
                    if (autoPlay || (faceUp && targetFaceUp))
                        flipAmt = 500;
                    else if (!faceUp && !targetFaceUp)
                        flipAmt = -500;
                    else if (faceUp && !targetFaceUp)
                        flipAmt = 500 - flipAmt;
                    CardTable.drawFlippingCard(g, x, y, card, flipAmt, 500);
                }
            }
        }

    }

    /**
     * Draw order matters: background column parts, arrived movers, in-flight movers, then
     * foreground parts, so moving cards pass between the two layers.
     */
    private static void paintBoard(Graphics g, boolean redIsDealer)
    {
        if (CardGame.checkKey5 != SplashCanvas.table[5])
            return;
        int i = 0;
        highlightX = highlightY = -1;
        paintColumns(g, true);
        paintMovingCards(g, true);
        paintMovingCards(g, false);
        paintColumns(g, false);
        if (cardCounts[3] > 0) {
            int w = 30 * visibleSpans + 5;
            int y = cellTop[3] + 18 + 8;
            if (scrollIndex > 0)
                CardTable.drawScrollLeft(g, (screenWidth - w) / 2, y);
            if (meldCount > scrollIndex + visibleSpans)
                CardTable.drawScrollRight(g, (screenWidth + w) / 2, y);
        }
        i = redIsDealer ? 4 : 0;
        if (cardCounts[i] > 0) {
            boolean empty = true;
            for (int j = 0; j < cardCounts[i]; j++)
                if (cardTable[i][j] != -1) {
                    empty = false;
                    break;
                }

            if (!empty) {
                int x;
                int y;
                if (screenWidth <= 132) {
                    x = screenWidth;
                    // On narrow screens of 132 px or less the marker is placed by panel geometry
                    // instead of next to the last card.
                    x -= (screenWidth >> 1) - (CardTable.panelBar[CardTable.designInUse].width >> 1) >> 1;
                    // The ternary binds first, so without a drag y is the panel height plus 1
                    // rather than 0.
                    y = redIsDealer ? screenHeight - 1 : 0 + CardTable.panelBar[CardTable.designInUse].height + 1;
                } else {
                    x = cardX(i, cardCounts[i] - 1) + 25 + 2;
                    y = cellTop[i] + 36 - 2;
                    y -= 0;
                }
                CardTable.drawRankBottom(g, x, y);
            }
        }
        if (playerTurn && !handSorting && !panelVisible)
            paintHighlight(g);
    }

    /**
     * Moves the cursor to column, remembering the old column's cursor in columnSaved. index -1
     * selects the top card, or 0 when the column is empty; column -1 clears the selection.
     */
    private static void setActiveColumn(int column, int index)
    {
        if (CardGame.checkKey4 != SplashCanvas.table[4])
            return;
        if (activeColumn != -1 && columnCursors[activeColumn] != -1) {
            columnSaved[activeColumn] = columnCursors[activeColumn];
            if (activeColumn != column) {
                columnCursors[activeColumn] = -1;
                if ((cellFlags[activeColumn] & 8) != 0)
                    cellCounters[activeColumn] = -500;
            }
        }
        if (activeColumn != column && column != -1)
            columnSaved[column] = -1;
        activeColumn = column;
        if (activeColumn != -1) {
            if (index == -1)
                index = Math.max(0, cardCounts[activeColumn] - 1);
            columnCursors[activeColumn] = index;
            if ((cellFlags[activeColumn] & 8) != 0)
                cellCounters[activeColumn] = -500;
        }
    }

    private static int findCardIndex(int column, int card)
    {
        if (CardGame.checkKey5 != SplashCanvas.table[5])
            return 0;
        int cardCount = cardCounts[column];
        for (int i = 0; i < cardCount; i++)
            if (cardTable[column][i] == card)
                return i;

        return -1;
    }

    private static int findCardColumn(int card)
    {
        if (CardGame.checkKey0 != SplashCanvas.table[0])
            return 0;

        for (int column = 0; column < 8; column++) {
            int cardCount = cardCounts[column];

            for (int i = 0; i < cardCount; i++)
                if (cardTable[column][i] == card)
                    return column;

        }

        return -1;
    }

    /**
     * Returns -1 for cards not marked as taken, skipping the table search.
     */
    private static int getCardColumn(int card)
    {
        if (CardGame.checkKey7 != SplashCanvas.table[7])
            return 0;

        if (cardTaken[card])
            return findCardColumn(card);
        else
            return -1;
    }

    private static boolean hasEqualRankRun(int span)
    {
        if (CardGame.checkKey2 != SplashCanvas.table[2])
            return false;

        int len;
        // A run counts only when it is at least 3 cards long; card % 13 is the rank, so this asks
        // whether the first and last cards share a rank.
        if ((len = spanLength(span)) < 3 || cardTable[3][cardOffsets[span]] % 13 != cardTable[3][cardOffsets[span] + len - 1] % 13)
            return false;
        else
            return true;
    }

    private static boolean hasDifferentRankRun(int span)
    {
        if (CardGame.checkKey0 != SplashCanvas.table[0])
            return false;

        int len;
        if ((len = spanLength(span)) < 3 || cardTable[3][cardOffsets[span]] % 13 == cardTable[3][cardOffsets[span] + len - 1] % 13)
            return false;
        else
            return true;
    }

    private static boolean hasAdjacentFour(int card)
    {
        if (CardGame.checkKey2 != SplashCanvas.table[2])
            return false;
        int rank = card % 13;

        for (int suit = 0; suit < 4; suit++)
            if (getCardColumn(suit * 13 + rank) == 4)
                return true;

        if (rank > 0 && getCardColumn(card - 1) == 4 || rank < 12 && getCardColumn(card + 1) == 4)
            return true;
        else
            return false;
    }

    private static int scoreCard(int rank, int suit)
    {
        if (CardGame.checkKey0 != SplashCanvas.table[0])
            return 0;
        // Adding 13 before the modulo lets rank be -1 or 13 and still wrap to a valid rank within the
        // suit.
        int card = suit * 13 + (rank + 13) % 13;
        if (cardTaken[card]) {
            int column;
            if ((column = findCardColumn(card)) != 4 && (!isMeldGame() || column != 2))
                return 0;
            else
                return 100;
        }
        if (hasAdjacentFour(card))
            return 40 + randomBelow(20);
        int count = cardCounts[4];
        int untaken = 0;
        for (int k = 0; k < 52; k++)
            if (!cardTaken[k])
                untaken++;
            else if (findCardColumn(k) == 4)
                count--;

        // Gives the percentage chance the card is still unseen, e.g. 5 free in column 4 among 40
        // untaken cards scores 12. Integer division truncates; untaken of 0 would throw.
        return (100 * count) / untaken;
    }

    private static int bestScoreForCard(int card)
    {
        if (CardGame.checkKey4 != SplashCanvas.table[4])
            return 0;
        int rank = card % 13;
        int suit = card / 13;
        int minRank = 0;
        int rankLimit = 13;
        // Difficulty bits widen the rank window: bit 1 clear forbids rank 0 as a neighbour, bit 2
        // adds rank 13 and bit 4 with it rank 14.
        if ((aceRules & 1) == 0)
            minRank++;
        if ((aceRules & 2) != 0) {
            rankLimit++;
            if ((aceRules & 4) != 0)
                rankLimit++;
        }
        int a = rank - 2 < minRank ? 0 : scoreCard(rank - 2, suit);
        int b = rank - 1 < minRank ? 0 : scoreCard(rank - 1, suit);
        int c = rank + 1 >= rankLimit ? 0 : scoreCard(rank + 1, suit);
        int d = rank + 2 >= rankLimit ? 0 : scoreCard(rank + 2, suit);
        int e = scoreCard(rank, (suit + 1) % 4);
        int f = scoreCard(rank, (suit + 2) % 4);
        int g = scoreCard(rank, (suit + 3) % 4);
        // The best pair among runs of neighbouring ranks and same-rank sets of other suits, each
        // pair averaged.
        int best = (a + b) / 2;
        best = Math.max(best, (b + c) / 2);
        best = Math.max(best, (c + d) / 2);
        best = Math.max(best, (e + f) / 2);
        best = Math.max(best, (e + g) / 2);
        best = Math.max(best, (f + g) / 2);
        return best;
    }

    private static boolean sameColor(int card0, int card1)
    {
        if (CardGame.checkKey3 != SplashCanvas.table[3])
            return false;
        int suit0;
        // Suits 1 and 3 form one colour group; the result is true when both cards fall on the same
        // side.
        if (((suit0 = card0 / 13) == 1 || suit0 == 3) == (((suit0 = card1 / 13) == 1 || suit0 == 3)))
            return true;
        else
            return false;
    }

    private static boolean isSpecialColumn(int column)
    {
        if (CardGame.checkKey1 != SplashCanvas.table[1])
            return false;
        if (column != 6 && column != 7)
            return false;
        else
            return true;
    }

    private static void paintHighlight(Graphics g)
    {
        if (CardGame.checkKey7 != SplashCanvas.table[7])
            return;
        // A new target restarts the 500 ms slide from the previous target; when either end is -1
        // the slide is skipped and the marker jumps.
        if (highlightX != targetHighlightX || highlightY != targetHighlightY) {
            prevHighlightX = targetHighlightX;
            prevHighlightY = targetHighlightY;
            targetHighlightX = highlightX;
            targetHighlightY = highlightY;
            highlightTime = 0;
            if (targetHighlightX == -1 || prevHighlightX == -1)
                highlightTime = 500;
        }
        int x = interpolate(prevHighlightX, targetHighlightX, highlightTime, 500);
        int y = interpolate(prevHighlightY, targetHighlightY, highlightTime, 500);
        CardTable.drawPointer(g, x, y);
    }

    /**
     * Returns the shared buffer, overwritten on each call. A 0 char terminates the text; digit 9
     * is drawn as its label char followed by '0'.
     */
    public static char[] rankChars(int digit)
    {
        if (CardGame.checkKey0 != SplashCanvas.table[0])
            return null;

        digitBuffer[0] = rankLabels.charAt(digit);
        digitBuffer[1] = 0;
        if (digit == 9) {
            digitBuffer[1] = '0';
            digitBuffer[2] = 0;
        }
        return digitBuffer;
    }


    public static int pendingRows;
    public static boolean altBoardStyle;
    public static int drawnCard;
    public static int pendingMoves;
    public static int sourcePile;
    public static int targetPile;
    public static int laidCount;
    public static int dropTarget;
    public static int idleTicks;

    private static void processInput() {
        if (checkKey4 != SplashCanvas.table[4]) {
            return;
        }
        if (gameMode == 3) {
            stepScript();
        }

        if ((flagBits & 0x200) != 0 && cardCounts[4] > 1) {
            cardOrder = cardOrder == 0 ? 1 : 0;
            startHandSort();
            clearKeyFlags();
        }

        if (phase == 1 || phase == 2) {
            if ((flagBits & 0x80000) != 0) {
                if (scrollIndex > 0) {
                    scrollTime = 0;
                    --scrollIndex;
                }
            } else if ((flagBits & 0x20000) != 0) {
                int maxScroll = meldCount - visibleSpans + ((activeColumn == 3) ? 1 : 0);
                if (scrollIndex < maxScroll) {
                    scrollTime = 0;
                    ++scrollIndex;
                }
            }
        }

        switch (phase) {
            case 1: {
                switch (activeColumn) {
                    case 1:
                        if ((flagBits & 0x40) != 0) {
                            setActiveColumn(2, cardCounts[2] - 1);
                        } else if ((flagBits & 0x20) != 0) {
                            setActiveColumn(2, 0);
                        }
                        break;
                    case 2:
                        if ((flagBits & 0x40) != 0) {
                            if (columnCursors[2] > 0) {
                                setActiveColumn(2, columnCursors[2] - 1);
                            } else {
                                setActiveColumn(1, -1);
                            }
                        } else if ((flagBits & 0x20) != 0) {
                            if (columnCursors[2] < cardCounts[2] - 1) {
                                setActiveColumn(2, columnCursors[2] + 1);
                            } else {
                                setActiveColumn(1, -1);
                            }
                        }
                        break;
                }

                if ((flagBits & 0x10) != 0) {
                    if (activeColumn == 1) {
                        if (cardCounts[1] == 0) {
                            endGame();
                        } else {
                            drawnCard = -1;
                            phase = 2;
                            applyMove(1, -1, 4, 0, 2);
                            CardTable.playMusic(184549866);
                            endMeldTurn();
                        }
                    } else if (tryMoveCards(columnCursors[2], 4)) {
                        drawnCard = cardTable[2][columnCursors[2]];
                        phase = 2;
                        sourcePile = 2;
                        targetPile = 4;
                        pendingMoves = cardCounts[2] - columnCursors[2];
                        endMeldTurn();
                    } else {
                        showMessage(getChars(1644101891), getChars(1644101934));
                        CardTable.playMusic(184549868);
                    }
                }
                break;
            }
            case 2: {
                if ((flagBits & 0x800) != 0) {
                    // undo the last card laid this turn
                    if (laidCount > 0) {
                        int card = cardList[--laidCount];
                        int cardIdx = findCardIndex(3, card);
                        int tmpGroup;
                        for (tmpGroup = 0; cardIdx >= cardOffsets[tmpGroup + 1]; ++tmpGroup) {
                        }
                        meldRedScore -= sumMeldPoints(tmpGroup, card);
                        applyMove(3, cardIdx, 4, 0, 2);
                        CardTable.playMusic(184549866);
                        dragColumn = -1;
                    } else {
                        showMessage(getChars(1644101891), getChars(1644101935));
                        CardTable.playMusic(184549868);
                    }
                } else if ((flagBits & 0x10) != 0) {
                    switch (activeColumn) {
                        case 2: {
                            if (allPilesReady()) {
                                drawnCard = -1;
                                applyMove(4, columnCursors[4], 2, -1, 1);
                                CardTable.playMusic(184549865);
                                columnCursors[4] = -1;
                                phase = 1;
                                endMeldTurn();
                            } else {
                                if (drawnCard != -1) {
                                    if (findCardIndex(3, drawnCard) == -1) {
                                        showMessage(getChars(1644101891), getChars(1644101937));
                                    } else {
                                        showMessage(getChars(1644101891), getChars(1644101940));
                                    }
                                } else {
                                    showMessage(getChars(1644101891), getChars(1644101940));
                                }
                                CardTable.playMusic(184549868);
                            }
                            break;
                        }
                        case 3: {
                            int handPos = columnCursors[4];
                            int card = cardTable[4][handPos];
                            int slot = findMeldInsertIndex(card, cursorIndex);
                            if (isValidSequence(cursorIndex, card)) {
                                if (columnCursors[4] >= cardCounts[4] - 1) {
                                    columnCursors[4] = 0;
                                }
                                scrollToCursor(cursorIndex);
                                applyMove(4, handPos, 3, slot, 1);
                                CardTable.playMusic(184549865);
                                cardList[laidCount++] = card;
                                meldRedScore += sumMeldPoints(cursorIndex, card);
                            } else {
                                showMessage(getChars(1644101891), getChars(1644101936));
                                CardTable.playMusic(184549868);
                            }
                            break;
                        }
                        default: {
                            showMessage(getChars(1644101891), getChars(1644101939));
                            CardTable.playMusic(184549868);
                            break;
                        }
                    }
                } else if ((flagBits & 0x180) != 0) {
                    boolean reverse = (flagBits & 0x100) != 0;
                    int newActive = -1;
                    switch (activeColumn) {
                        case 2: {
                            newActive = reverse ? 4 : 3;
                            break;
                        }
                        case 3: {
                            newActive = reverse ? 2 : 4;
                            break;
                        }
                        case 4: {
                            newActive = reverse ? 3 : 2;
                            break;
                        }
                    }
                    if (newActive == 3) {
                        int span = 0;
                        int currentCard = cardTable[4][columnCursors[4]];
                        while (span < meldCount) {
                            if (isValidSequence(span, currentCard)) {
                                break;
                            }
                            ++span;
                        }
                        if (span >= countVisibleRows()) {
                            span = 0;
                        }
                        scrollToCursor(span);
                    } else if (meldCount >= visibleSpans && scrollIndex > meldCount - visibleSpans) {
                        scrollIndex = meldCount - visibleSpans;
                        scrollTime = 0;
                    }
                    activeColumn = newActive;
                    dragColumn = newActive == 4 ? -1 : 4;
                } else {
                    int direction = 0;
                    if ((flagBits & 0x40) != 0) {
                        --direction;
                    }
                    if ((flagBits & 0x20) != 0) {
                        ++direction;
                    }
                    if (direction != 0 && cardCounts[activeColumn] > 1) {
                        if (activeColumn == 3) {
                            int nrows = countVisibleRows();
                            scrollToCursor(Math.min(Math.max(0, cursorIndex + direction), nrows - 1));
                        } else {
                            setActiveColumn(activeColumn, (columnCursors[activeColumn] + direction + cardCounts[activeColumn]) % cardCounts[activeColumn]);
                        }
                    }
                }
            }
        }
    }

    private static int pickMeldDiscard(int col) {
        if (checkKey5 != SplashCanvas.table[5]) {
            return 0;
        }
        int base = evaluateMove(col, 0, -1);
        int i;
        for (i = 0; i < 52; ++i) {
            candidateScores[i] = -1000;
        }
        for (i = 0; i < cardCounts[col]; ++i) {
            candidateScores[cardTable[col][i]] = 0;
        }
        for (i = 0; i < 52; ++i) {
            if (!cardTaken[i] && evaluateMove(col, 0, i) <= base) {
                for (int j = 0; j < deadwoodCount; ++j) {
                    ++candidateScores[deadwoodCards[j]];
                }
            }
        }
        analyzeHand(col, -1, 0);
        if (skillLevel == 2) {
            int bestPts = Integer.MAX_VALUE;
            for (i = 0; i < deadwoodCount; ++i) {
                bestPts = Math.min(bestPts, bestScoreForCard(deadwoodCards[i]));
            }
            for (i = deadwoodCount - 1; i >= 0; --i) {
                if (bestScoreForCard(deadwoodCards[i]) != bestPts) {
                    --deadwoodCount;
                    for (int j = i; j < deadwoodCount; ++j) {
                        deadwoodCards[j] = deadwoodCards[j + 1];
                    }
                }
            }
        }
        int best = -1;
        int maxScore = Integer.MIN_VALUE;
        for (i = 0; i < deadwoodCount; ++i) {
            int score = candidateScores[deadwoodCards[i]];
            if (score > maxScore) {
                best = i;
                maxScore = score;
            }
        }
        if (best != -1) {
            return deadwoodCards[best];
        }
        for (i = 0; i < bestSetCount; ++i) {
            if (bestSetMasks[i] == 15) {
                return bestSetRanks[i];
            }
        }
        for (i = 0; i < bestRunCount; ++i) {
            if (bestRunLengths[i] > 3) {
                return bestRunStarts[i] + bestRunLengths[i] - 1;
            }
        }
        return -1;
    }

    private static void handleMeldAi() {
        if (checkKey1 != SplashCanvas.table[1]) {
            return;
        }
        int scriptPile = -1;
        int scriptCard = -1;
        int destPile;
        if (gameMode == 3) {
            destPile = readScriptCard();
            scriptPile = destPile >> 8;
            scriptCard = destPile & 0xFF;
        }
        switch (phase) {
            case 1: {
                destPile = -1;
                if (scriptPile == -1) {
                    int count = cardCounts[2];
                    for (int i = 0; i < count; ++i) {
                        if (tryMoveCards(i, 0)) {
                            destPile = i;
                            break;
                        }
                    }
                } else if (scriptPile == 2) {
                    destPile = findCardIndex(2, scriptCard);
                }

                drawnCard = -1;
                phase = 2;
                if (destPile == -1) {
                    if (cardCounts[1] == 0) {
                        endGame();
                    } else {
                        applyMove(1, -1, 0, 0, 1);
                        CardTable.playMusic(184549866);
                    }
                } else {
                    if (gameMode != 3) {
                        drawnCard = cardTable[2][destPile];
                    }
                    sourcePile = 2;
                    targetPile = 0;
                    pendingMoves = cardCounts[2] - destPile;
                    autoMove = true;
                }
                break;
            }
            case 2: {
                destPile = -1;
                dropTarget = -1;
                pendingMoves = 0;
                sourcePile = 0;
                targetPile = 3;
                autoMove = false;
                if (scriptPile == -1) {
                    analyzeHand(0, drawnCard, 2);
                    int i;
                    if (bestSetCount > 0) {
                        i = bestSetRanks[0];
                        int suitMask = bestSetMasks[0];
                        // one bit per suit in the set
                        for (int j = 0; j < 4; ++j) {
                            if ((suitMask & 1 << j) != 0) {
                                cardList[pendingMoves++] = j * 13 + i;
                            }
                        }
                    }
                    if (pendingMoves == 0 && bestRunCount > 0) {
                        i = bestRunStarts[0] / 13;
                        int rank = bestRunStarts[0] % 13;
                        int length = bestRunLengths[0];
                        while (length-- > 0) {
                            cardList[pendingMoves++] = i * 13 + rank;
                            rank = (rank + 1) % 13;
                        }
                    }
                    if (pendingMoves == 0 && bestLayoffCount > 0) {
                        cardList[pendingMoves++] = bestLayoffCards[0];
                        dropTarget = bestLayoffMelds[0];
                    }
                    for (i = 0; i < pendingMoves; ++i) {
                        if (cardList[i] == drawnCard) {
                            drawnCard = -1;
                        }
                    }
                    aiMelding = true;
                } else if (scriptPile == 3) {
                    cardList[pendingMoves++] = scriptCard;
                    if (targetColumn < meldCount) {
                        dropTarget = targetColumn;
                    }
                } else {
                    destPile = scriptCard;
                }

                if (pendingMoves == 0) {
                    aiMelding = false;
                    repaintNeeded = true;
                    repaintNow();
                    if (destPile == -1) {
                        destPile = pickMeldDiscard(0);
                    }
                    applyMove(0, findCardIndex(0, destPile), 2, -1, 0);
                    CardTable.playMusic(184549865);
                    phase = 1;
                }
            }
        }

        endMeldTurn();
    }

    private static void advanceMeldPhase(int delta) {
        if (checkKey2 != SplashCanvas.table[2]) {
            return;
        }
        idleTicks += delta;
        if (pendingMoves > 0) {
            --pendingMoves;
            if (targetPile == 3) {
                int cardIdx = -1;
                for (int i = 0; i < cardCounts[sourcePile]; ++i) {
                    if (cardTable[sourcePile][i] == cardList[0]) {
                        cardIdx = i;
                    }
                }
                int card = cardTable[sourcePile][cardIdx];
                int span = dropTarget;
                int slot;
                if (span == -1) {
                    span = meldCount;
                    slot = cardCounts[3];
                } else {
                    slot = findMeldInsertIndex(card, span);
                }
                scrollToCursor(span);
                // wait until scrolling has reached the target group
                if (scrollIndex != prevScrollIndex) {
                    ++pendingMoves;
                    return;
                }
                dropTarget = span;
                for (int i = 0; i < pendingMoves; ++i) {
                    cardList[i] = cardList[i + 1];
                }
                applyMove(sourcePile, cardIdx, 3, slot, 0);
                CardTable.playMusic(184549865);
                meldBlackScore += sumMeldPoints(dropTarget, card);
            } else {
                applyMove(sourcePile, -1, targetPile, 0, 2);
                CardTable.playMusic(184549866);
            }
            return;
        }
        switch (phase) {
            case 0: {
                startHandSort();
                phase = 1;
                return;
            }
            case 3: {
                if ((flagBits & 0x10) != 0 || idleTicks >= 1000) {
                    if (gameMode == 3) {
                        stepScript();
                    }
                    phase = 4;
                    return;
                }
                break;
            }
            case 4: {
                finishRound();
                return;
            }
            default: {
                if (allPilesReady() && (cardCounts[4] == 0 || cardCounts[0] == 0)) {
                    endGame();
                    return;
                }
                if (playerTurn) {
                    processInput();
                    return;
                }
                handleMeldAi();
                break;
            }
        }
    }

    private static void endMeldTurn() {
        if (checkKey6 != SplashCanvas.table[6]) {
            return;
        }
        dragColumn = -1;
        laidCount = 0;
        if (phase == 2 && !playerTurn) {
            repaintNeeded = true;
        }
        if (phase < 2) {
            playerTurn = !playerTurn;
            if (phase != 0 && playerTurn && gameMode != 2 && gameMode != 3) {
                autosavePending = true;
            }
        }
        if (playerTurn) {
            repaintNeeded = false;
            if (queuedMoveCount != 0) {
                return;
            }
            switch (phase) {
                case 1: {
                    setActiveColumn(1, -1);
                    break;
                }
                case 2: {
                    setActiveColumn(4, 0);
                    break;
                }
            }
        } else {
            setActiveColumn(-1, -1);
        }
    }

    private static void paintMeldTable(Graphics g) {
        if (checkKey1 != SplashCanvas.table[1]) {
            return;
        }
        CardTable.drawBoard(g);
        paintBoard(g, meldRedDeals);
        if (phase != 4) {
            if (gameMode != 2 && gameMode != 3) {
                CardTable.drawBanner(g, false, meldBlackScore, meldBlackTotal);
                CardTable.drawBanner(g, true, meldRedScore, meldRedTotal);
            } else {
                CardTable.drawBanner(g, false, -1, meldBlackScore);
                CardTable.drawBanner(g, true, -1, meldRedScore);
            }
        }
        if (cardCounts[1] == 0) {
            char[] text = getChars(1644101950);
            int textWidth = measureText(text) + 2;
            int paddedWidth = Math.max(25, textWidth);
            int startX = cellLeft[1] + (25 - paddedWidth) / 2;
            int startY = cellTop[1];

            g.setColor(16448250);
            g.fillRect(startX + 1, startY, paddedWidth - 2, 35);
            g.fillRect(startX, startY + 1, 1, 33);
            g.fillRect(startX + paddedWidth - 1, startY + 1, 1, 33);

            g.setColor(14342874);
            for (int i = 1; i < 35; i += 2) {
                g.fillRect(startX, startY + i, paddedWidth, 1);
            }

            drawTextWithAlign(g, CardTable.primaryFont, getChars(1644101950), startX + 1 + (paddedWidth - textWidth) / 2,
                    startY + (35 - getTopOffset()) / 2, 20);

            if (playerTurn && activeColumn == 1) {
                CardTable.drawPointer(g, startX + paddedWidth / 2, startY);
            }
        }

        if (dragColumn != -1) {
            int startX = -1;
            int startY = -1;
            if (activeColumn == 3) {
                int selLen = spanLength(cursorIndex);
                startX = cardX(3, cardOffsets[cursorIndex]);
                startY = selLen == 0 ? cellTop[3] : cardY(3, cardOffsets[cursorIndex] + selLen - 1) + 8;
            } else if (activeColumn != -1) {
                int top = cardCounts[activeColumn];
                startY = cardY(activeColumn, 0);
                startX = top == 0 ? cellLeft[activeColumn] : cardX(activeColumn, top - 1) + 8;
            }
            if (startX != -1 && startY != -1 && !handSorting && startX >= 0 && startX <= screenWidth - 25) {
                CardTable.drawDropFrame(g, startX, startY);
            }
        }
    }

    private static boolean tryMoveCards(int fromIdx, int toCol) {
        if (checkKey7 != SplashCanvas.table[7]) {
            return false;
        }
        int oldLen = cardCounts[2];
        int selLen = oldLen - fromIdx;
        int selBase = cardTable[2][fromIdx];
        // temporarily append the selected cards to the target column for analysis
        cardCounts[toCol] += selLen;
        for (int i = 1; i <= selLen; ++i) {
            cardTable[toCol][cardCounts[toCol] - i] = cardTable[2][oldLen - i];
        }
        analyzeHand(toCol, selBase, 2);
        cardCounts[toCol] -= selLen;
        boolean okay = bestRunCount > 0 || bestSetCount > 0 || bestLayoffCount > 0;
        if (okay && toCol == 0 && skillLevel != 1) {
            int gain = 0;
            int i;
            for (i = 0; i < selLen; ++i) {
                gain -= cardValue(cardTable[toCol][cardCounts[toCol] + i], false);
            }
            for (i = 0; i < bestRunCount; ++i) {
                int jMax = bestRunLengths[i];
                for (int j = 0; j < jMax; ++j) {
                    if (skillLevel == 2 || randomBelow(3) != 0) {
                        gain += cardValue(bestRunStarts[i] + j, false);
                        gain += cardValue(bestRunStarts[i] + j, j == 0);
                    }
                }
            }
            for (i = 0; i < bestSetCount; ++i) {
                if (skillLevel == 2 || randomBelow(3) != 0) {
                    gain += cardValue(bestSetRanks[i], false) * suitCounts.charAt(bestSetMasks[i]) * 2;
                }
            }
            for (i = 0; i < bestLayoffCount; ++i) {
                if (skillLevel == 2 || randomBelow(3) != 0) {
                    gain += cardValue(bestLayoffCards[i], false);
                    gain += bestLayoffValues[i];
                }
            }
            if (gain < 0) {
                okay = false;
            }
        }
        return okay;
    }

    private static boolean isValidSequence(int span, int extra) {
        if (checkKey1 != SplashCanvas.table[1]) {
            return false;
        }
        int fromStart = cardOffsets[span];
        int selLen = spanLength(span);
        int selEnd = fromStart + selLen;
        if (extra != -1) {
            ++selLen;
            if (playerTurn && cardCounts[4] - 1 + selLen < 3) {
                return false;
            }
        }
        if (selLen == 1) {
            return true;
        }
        if (selLen > 13) {
            return false;
        }
        // same rank throughout: a set
        boolean isSet = true;
        int firstCard = extra == -1 ? cardTable[3][fromStart] : extra;
        int destCard = firstCard % 13;
        for (int i = fromStart; i < selEnd; ++i) {
            if (cardTable[3][i] % 13 != destCard) {
                isSet = false;
                break;
            }
        }
        if (isSet) {
            return true;
        }
        // otherwise it has to be a run in one suit
        firstCard = extra == -1 ? cardTable[3][fromStart] : extra;
        destCard = firstCard / 13;
        int nextRank = cardTable[3][fromStart] % 13;
        if (extra != -1 && (extra % 13 != 12 || selLen < 3)
                && extra % 13 == (nextRank + 13 - 1) % 13) {
            extra = -1;
        }
        for (int i = fromStart; i < selEnd; ++i) {
            if (nextRank == 14 || cardTable[3][i] / 13 != destCard || cardTable[3][i] % 13 != nextRank % 13) {
                return false;
            }
            ++nextRank;
        }
        return extra == -1 || nextRank != 14 && extra % 13 == nextRank % 13;
    }

    private static boolean allPilesReady() {
        if (checkKey3 != SplashCanvas.table[3]) {
            return false;
        }
        if (drawnCard != -1 && findCardIndex(3, drawnCard) == -1) {
            return false;
        }
        for (int i = 0; i < meldCount; ++i) {
            if (cardOffsets[i + 1] - cardOffsets[i] < 3) {
                return false;
            }
        }
        return true;
    }

    private static void endGame() {
        if (checkKey7 != SplashCanvas.table[7]) {
            return;
        }
        phase = 3;
        idleTicks = 0;
        revealOpponentHand();
        playerTurn = false;
        scoreRound();
    }

    static {
        checkKey1 = 56639;
        checkKey2 = 53923;
        checkKey3 = 37593;
        checkKey4 = 39147;
        checkKey5 = 42221;
        checkKey6 = 27031;
        checkKey7 = 9911;
    }
} //EoF CardGame
