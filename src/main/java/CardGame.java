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
import javax.microedition.midlet.MIDlet;

public final class CardGame
{
	public static GameScreen		screen;
	public static int				focusIndex			= 0;
	public static int				level				= 0;
	public static int				spareCount;
	public static Game_HOYLE3_1P	gameInstance;
	public static int				idleThreshold		= 0;
	public static int				backKeyCode;
	public static int				delay;
	public static int				speed;
	public static boolean			ignoreNotify;
	private static boolean		 	paused		  		= false;
	public static boolean			gameRunning;
	public static Display			display;
	public static int				screenHeight;
	public static int				screenWidth;
	public static int				boardY;
	public static int				barLength;
	public static Image				backBuffer			= null;
	public static long				lastTouchTime;
	public static Thread 			gameThread			= null;
	public static Thread 			secondaryThread;
	public static String			demoType			= null;
	public static String			demoUrl;
	public static char[]			charBuffer;
	public static char[]			fallbackChars;
	public static char[]			labelChars;
	public static char[]			hintChars;
	public static char[]			glyphChars;
	public static String			hintLabel;
	public static char[]			glyphCodes;
	public static char[]			glyphIndexes;
	public static char[]			glyphTable;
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
	public static boolean			autoMove2			= true;
	public static boolean			useDoubleBuffer		= false;
	public static int				canvasVariance;
	public static String			gameTitle;
	public static int				pageOffset;
	public static int				keyRepeatCount;
	public static int				flagBits;
	public static int				scrollOffset;
	private static Command			softKeyCommand;
	private static Command			exitCommand;
	private static int				heldKeyCode;
	private static int				heldKeyTicks;
	public static int				moveCount2;
	public static int				hintCount;
	public static boolean			ignoreNotify2		= false;
	public static boolean			gameRunning2		= false;
	public static boolean			autoMove3			= false;
	public static boolean			restartRequested	= false;
	public static String 			altRulesText			= "";
	public static boolean			canUndo				= false;
	public static boolean			animating			= false;
	private static int 				defaultLimit = 100;
	public static int 				inputState			= 0;
	public static boolean 			drawThree			= false;
	public static int 				animStep			= 1;
	public static String		 	menuTitle				= "";
	public static String			helpText			= "";
	public static int[] 			cardIndexes		= new int[] {};
	public static int[] 			pixelBuffer  = new int[] {};
	public static String			footerText					= "";
	public static String			infoText					= "";
	public static int[] 			cardWidths 	  = new int[] {};
	public static int[] 			handSizes    = new int[] {};
	public static int				pointerX;
	public static int				pointerY;
	public static int				pointerState;
	public static String			statusMessage;
	public static int[]				dealOrder;
	public static int[]				dealTargets;
	public static boolean			redrawPending;
	public static boolean			layoutPending;
	
	public static boolean isLoadingPaused		= false;
	public static char[]			charBuffer3;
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
	public static char[]    		   cardTable2				= new char[2501];
	public static char[]			scoreText;
	public static char[]			roundText;
	public static char[]			bidText;
	public static char[]			trumpText;
	public static char[]   					 cardTableDefault = new char[] {' '};
	public static int[]                  bufferLengths   = new int[4]; 		  
	public static int				popupX;
	public static int				popupY;
	public static int				popupWidth;
	public static int				popupHeight;
	private static int				popupTimer;
	private static int[]                  columnX         = new int[8];
	private static Object[]    			   		 valueTable = new Object[8];
	private static int						     sampleCount	  = 0;
	private static int[]                  capacities      = new int[3];
	private static int[]					 		 columnWidths    = new int[3];
	private static int[]					 		 rowOffsets      = { 20, 10, 70 };
	private static int[]					 		 cardStates      = new int[2];
	private static int[]			moveFrom;
	private static int[]			moveTo;
	
	private static int								 pendingTotal  = 0;
	private static boolean		       isLoadingPaused2 = false;
	public static boolean			isDebug;
	private static int							     queued        = 0;

	
	public static int screenState = 0;
	public static int				handCount;
	public static int				handIndex;
	public static int				handOffset;
	
	
	public static int 											   dragY								 = 0;
	public static int				dragStartX;
	public static int				dragStartY;
 
	public static char[][]              cardNames						 = new char[20][50];
	public static int				cardCount;
	public static int				deckCount;
	public static int				discardCount;
	public static int				pileCount;
	public static boolean			deckEmpty;
	public static boolean			discardEmpty;
	public static int[]       		    	columnSpacing    = new int[20];
	public static int				columnCount;
	public static int				rowCount;
	public static int				selectedColumn;
	public static int[]			  		      columnOffsets    = new int[20];
	public static int[]								  selectionStack   = new int[20];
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
	public static int[]				cardOrder;
	public static boolean[]			playerActive;
	public static int[]				playerTypes;
	public static int[]				playerSeats;
 
	private static boolean[]         cardLocked    = new boolean[5];
	private static int[]							timerRemaining = new int[5];
	private static int[]							timerReset    = new int[5];
	public static int				timerCount;
	
	public  static char[] numberBuffer = new char[12];
	public  static char[] formatBuffer = new char[16];
	
	public static char[]   keyMapText= new char[301];
	public static Random			random						= new Random(System.currentTimeMillis());
												
	public static byte[]   saveData;
	public static int offsetX;
	public static int offsetY;
	public static int				messageX;
	public static int				messageY;
	public static int				messageWidth;
	public static int				messageHeight;
	public static int				messageTimer;

	
 
	public static Sprite[] sprites;
	public static Sprite currentImage;
	public static int menuState;
	
	private static int		  fontAscent;
	private static int		  fontDescent;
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
	private static byte[]           byteTable;
	private static byte[]					  extraWidth;
	private static byte[]					  extraAdvance;
	public static char[] statusText = new char[1];
	public static boolean			messageVisible		= false;
	public static int				menuIndex;
	public static int				menuCount;
	public static boolean			menuOpen;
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
	public static int				difficulty;
	public static boolean			autoPlay;
	public static boolean			fastDeal;
	public static int				cardWidth;
	public static int				cardHeight;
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
	public static int				betIndex;
	public static int				betAmount;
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
	public static char[] labelText = new char[3];
	public static String			inputText			= "";
	public static int				inputLength;
	public static int				inputCursor;
	public static int				inputMode;
	public static boolean			inputActive;
	public static int[]    cellCounters;
	public static int[][]  cellGrid;
	public static byte[][] cardFlags;
	public static int[]    columnTimers;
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
		if(checkKey4 != SplashCanvas.checkKeys[4]) return null;
		 screen = new GameScreen();
		 display = Display.getDisplay(gameInstance);
		 gameRunning = true;
		 dealCards();
		 clearBoard();
		 setCanvasSize(screen.getWidth(), screen.getHeight() + canvasVariance);
		 CardTable.loadAssets();
		return screen;
	} 
	private static void advanceTimer(int newLevel)
	{if(checkKey1 != SplashCanvas.checkKeys[1]) return;
 	 
		if(newLevel == 2)
		{
			selectPile(0);			 
		}			 
		level = newLevel;	
		return;
	}
	
	public static void setCanvasSize(int width, int height)
	{
		if(checkKey3 != SplashCanvas.checkKeys[3]) return;
		 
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
	
	private static void resetRound()
	{	if(checkKey0 != SplashCanvas.checkKeys[0]) return;
 
	  lastTouchTime = System.currentTimeMillis();
	  gameThread = new Thread(screen);
	  gameThread.start();
	}//end of resetRound
  
	private static void clearBoard(){if(checkKey5 != SplashCanvas.checkKeys[5]) return;
	 int other;
	  if(GameScreen.reverseSoftkeys)
	  {
		 moveCount2 = 2;
		 other = 1;
	  }
	  else
	  {
		 moveCount2 = 1;
		 other = 2;
	  }
	  hintCount						 = other;			 
      softKeyCommand	  = new Command("+",          Command.SCREEN,   moveCount2);			
      exitCommand   = new Command("-",        Command.SCREEN,   hintCount				 );
	}//End of clearBoard()
  
	private static String getAppProperty2(String key)
	{if(checkKey4 != SplashCanvas.checkKeys[4]) return null;
 
	  String appProperty;
	  if((appProperty = ((MIDlet) gameInstance).getAppProperty(key)) != null)
	  {
		  appProperty = appProperty.trim();
	  }
	return appProperty;
	}//end of getAppProperty2
	
	private static boolean getBooleanProperty(String key) 
	{if(checkKey1 != SplashCanvas.checkKeys[1]) return false;
 
	 String value;
	 if(((value = getAppProperty2(key)) != null)   &&   value.toLowerCase().equals("true"))   
	 {
		 return true;
	  }   
	 return false;
	 } //end of getBooleanProperty
    
    private static int findCharIndex(String key, int defaultValue)
    {if(checkKey5 != SplashCanvas.checkKeys[5]) return 0;
 
      String value;
	  if((value = getAppProperty2(key))  ==  null)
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
	}//end of findCharIndex
    
    private static char[] getCharArrayProperty(String key)
    {if(checkKey2 != SplashCanvas.checkKeys[2]) return null;
 
     if(key == null  ||  key.length() <= 0)
	 {
		 return null;
     }
     return key.toCharArray(); 
    }//End of getCharArrayProperty() 
  
  private static void dealCards()
  {
     if(checkKey2 != SplashCanvas.checkKeys[2]) return;
    
	 gameTitle = getAppProperty2("MIDlet-Version");
	 if(gameTitle == null)
	    gameTitle = "0.0.0";
	
	 GameScreen.setReverseSoftkeys(getBooleanProperty("Glu-Softkey-Reverse"));

	 demoType = getAppProperty2("Glu-Demo-Type");
	 if(demoType  !=  null  &&  !demoType.equals("push")  &&  !demoType.equals(""))
     {
        demoType = null;
     }
     //Demo properties are read only when a demo type is set
     if(demoType != null)
     {   	
     demoUrl = getAppProperty2("Glu-Demo-URL");					  
     //Demo specific text
 
	 fallbackChars = getCharArrayProperty(getAppProperty2("Glu-Demo-Text"));
					
	 glyphChars = getCharArrayProperty(getAppProperty2("Glu-Demo-Feature-Not_Available"));					
					 
	 labelChars = getCharArrayProperty(getAppProperty2("Glu-Demo-Confirm"));

     charBuffer = getCharArrayProperty(getAppProperty2("Glu-Demo-Menu"));
					  
	 hintChars = getCharArrayProperty(getAppProperty2("Glu-Demo-Push-Text"));					 				
				 				 
	 //Demo specific required parameters
 
	 cursorRow = findCharIndex("Glu-Demo-Time-Limit", 240000);
					  
	 demoActivationCount = findCharIndex("Glu-Demo-Activation-Count", 3);


	 cursorCol = findCharIndex("Glu-Demo-Level-Limit", 1);
    }	
    canvasVariance = findCharIndex("Glu-Canvas-Variance", 0);
   
    String value;
    if((value = getAppProperty2("")) != null)
    {
      if(value.equals("push"))
   	   hintLabel  = getAppProperty2("");
      glyphCodes = getCharArrayProperty(getAppProperty2(""));	  
      glyphIndexes = getCharArrayProperty(getAppProperty2(""));
      glyphTable = getCharArrayProperty(getAppProperty2(""));
    }     					 				 				 			 				 				 					 				
    useDoubleBuffer = getBooleanProperty("Glu-Use-Double-Buffer");				
    autoMove2 = getBooleanProperty("Glu-Cheats-Enable");			
    isDebug = getBooleanProperty("Glu-Test-Localisation");				
    idleThreshold = findCharIndex("Glu-Idle-Threshold", 0);				
    ignoreNotify = getBooleanProperty("Glu-Ignore-Notify");
	backKeyCode = findCharIndex("Glu-Back-Key-Code", -8);
	delay = findCharIndex("Glu-Left-Key-Code", -6);
	speed = findCharIndex("Glu-Right-Key-Code", -7);
	carrierEnabled = getBooleanProperty("");
	if (carrierEnabled)
	{
	  carrierDeviceId = getAppProperty2("CarrierDeviceId");
	  carrierId = getAppProperty2("CarrierId");
	  fontName = getAppProperty2("MRC-Server");	
    }
   	canUndo = getBooleanProperty("Glu-Debug-Enable");			
   	getBooleanProperty("Glu-Add-Commands-Disable");					
   	animating = getBooleanProperty("Glu-Slow-Handset");				
   	pageOffset = findCharIndex("", 0);				
   	getBooleanProperty("Glu-Create-Player-Every-Time"); 	  		  			  			
  }//End of dealCards
  
  //Resets save data	
  private static void resetSaveData()
  {
	  if(checkKey7 != SplashCanvas.checkKeys[7]) return;
 
	  CardTable.index = 0;
	  resetDefaults();
	  resetStats();
  }
	
	
	// loads the saved data from persistent store
	  private static void loadSaveData(){      	if(checkKey4 != SplashCanvas.checkKeys[4]) return;
	 int loaded = 0;
	 if(hasRecords(0)) 
	  {
	     try 
	     {
	        byte[] bytes = readRecord(0, 1);
			DataInputStream stream;
			{
				final byte header;
	        if((header = (stream = new DataInputStream(new ByteArrayInputStream(bytes))).readByte()) == 14) 
	        {
						CardTable.index = stream.readByte();
						readDemoData(stream);
						readStats(stream);
						stream.close();  loaded = 1;
					}
				}
	     }
	     catch (final IOException e) 
			{
				deleteStore(0);
				throw new RuntimeException();				
	     }
	  }
	  if(loaded == 0)
      {
	      resetSaveData();
	  }
	}
	  
	//writes data back to a persistant store    
   private static void writeSaveData(){if(checkKey3 != SplashCanvas.checkKeys[3]) return;
	    try 
	      {
	           final int size = 2048;
			   ByteArrayOutputStream buffer = new ByteArrayOutputStream(size);
			   DataOutputStream out;
			   (out = new DataOutputStream(buffer)).writeByte(14);
			   out.writeByte(CardTable.index);
			   writeDemoData(out);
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
  
   private static void enableDemoFlag(){if(checkKey5 != SplashCanvas.checkKeys[5]) return;
 
	ignoreNotify2 = true;
   }
   
  // checks for a demo mode  
  private static boolean isDemoMode(){if(checkKey3 != SplashCanvas.checkKeys[3]) return false;
 
     if(demoType != null)
     {
          return true;
     }
     return false;
  }
   
   //Handles the current application state (1 menu, 2 game, 3 exit)
   private static void updateState()
   { if(checkKey7 != SplashCanvas.checkKeys[7]) return;
 
      switch(focusIndex)
      {case 1:
    	 CardTable.openMenu();
    	 applyPendingState();
    	 drawStatus();
    	 break;
       case 2:
    	    if(autoMove3)
    	    {
    		  autoMove3 = false;
    		  applyBetIndex(betIndex);
    	     }
    	    if(restartRequested) 
    	    { 		    	   
 		       restartRequested = false;
 		       commitBet();
  		    }
 	  	 while(CardTable.loadNextStage() == false );
 		 if ((shownTips & (1 << betIndex)) != 0)
 		 {
 		   	selectPile(4);				   	
 		  }	
       	 break;
       case 3:
    	 selectPile(0);
    	 gameThread = null; showResults();
    	 break;
       default:
    	 break;
      }
      System.gc();
      scrollOffset = 0;
      flagBits = 0;
    }
	
} //EoF CardGame
