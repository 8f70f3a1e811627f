/*
 * Shows a full-screen status message while a license is checked over HTTP, and keeps a small
 * stored state that decides how often the check really runs. The constructor stores the request
 * parameters, reads the check interval from an application property, shows itself and paints a
 * "Validating" text. validate loads the expired flag and attempt counter through CardGame, either
 * counts one more launch or calls fetchLicenseResponse, updates the state from the answer and
 * saves it. Most methods first compare a guardValue field with an entry of SplashCanvas.table and
 * return early, with a neutral result, when they differ.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class LicenseCanvas extends Canvas {
	/**
	 * Launches between network checks; defaults to 10 unless the application property gives an
	 * integer.
	 */
	public int checkFrequency = 10;
	/**
	 * Result of the last validate call: 0 when no check ran, otherwise the fetched code, with -1
	 * turned into 0 on the first failure.
	 */
	public int response = 0;

	public static int guardValue14 = 31093;
	public static int guardValue15 = 46291;
	public static int guardValue16 = 13148;
	public static int guardValue17 = 61420;

	/**
	 * Static and shared across instances; loadState fills them and saveState writes expired and
	 * attempts back.
	 */
	private static boolean expired = false;
	private static int attempts = 0;
	/**
	 * True when no stored record exists, which forces a network check.
	 */
	private static boolean stateMissing = false;

	public String serverUrl;
	public int gameId;
	public byte channelId;
	public String userId;
	public String version;
	public int width;
	public int height;
	public String message;

	public LicenseCanvas(String url, int gid, byte cid, String uid, String ver) {
		try {
			serverUrl = url;
			gameId = gid;
			channelId = cid;
			userId = uid;
			version = ver;

			setFullScreenMode(true);

			width = getWidth();
			height = getHeight();
			message = "";

			checkFrequency = readIntProperty("Glu-Mrc-Check-Frequency", checkFrequency);
            
			Game_HOYLE3_1P.showScreen(this);

			// Version "128" selects the demo wording; any other value gets the license wording.
			if (ver.equals("128")) {
				setMessage("Validating Demo...");
			} else {
				setMessage("Validating License...");
			}
		} catch (Exception e) {
		}
	}

	public final int validate() {
		if (guardValue17 != SplashCanvas.table[17]) {
			return 0;
		}

		loadState();

		response = 0;

		boolean doCheck;

		// With checkFrequency 10, a good answer resets attempts to 1; launches with attempts 1 to
		// 9 only increment it, and the launch that finds 10 fetches again.
		if (expired || stateMissing) {
			doCheck = true;
		} else {
			doCheck = (attempts >= checkFrequency);
		}

		if (doCheck) {
			response = fetchLicenseResponse();

			// -1 means three failed tries; the first such result still returns 0, but setting
			// expired forces a check next launch, where a repeat returns -1.
			if (response == -1) {
				if (!expired) {
					response = 0;
				}

				expired = true;
			} else {
				if (response == 1) {
					// Pushes attempts past checkFrequency, so every later launch checks again
					// until another answer arrives.
					attempts = checkFrequency + 1;
				} else {
					expired = false;

					attempts = 1;
				}
			}
		} else {
			attempts++;
		}

		saveState();

		return response;
	}

	/**
	 * Values 1 and -1 get fixed messages; any other value is echoed as a number.
	 */
	public static String describeResponse(int response) {
		if (guardValue16 != SplashCanvas.table[16]) {
			return null;
		}

		switch (response) {
		case 1:
			return "License Expired";
		case -1:
			return "There was a problem validating your license. Please make sure that network access is allowed for this game.";
		}

		return "License validated. Response=" + response;
	}

	/**
	 * Sends a GET with uid, cid, gid and ver parameters and loops until it gets an answer; a
	 * non-200 status, an unrecognised body or an exception each counts one retry, and the third
	 * one ends the loop.
	 */
	private int fetchLicenseResponse() {
		if (guardValue17 != SplashCanvas.table[17]) {
			return 0;
		}

		HttpConnection httpConnection = null;
		InputStream inputStream = null;
		int retries = 0;

		while (true) {
			try {
				httpConnection = (HttpConnection) Connector.open(serverUrl + "?uid=" + userId + "&cid=" + channelId
						+ "&gid=" + gameId + "&ver=" + version);

				httpConnection.setRequestMethod("GET");
				httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
				httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
				httpConnection.setRequestProperty("Connection", "close");
				int responseCode = httpConnection.getResponseCode();

				if (responseCode != 200) {
					retries++;

					if (retries > 2) {
						int code = -1;

						try {
							if (httpConnection != null) {
								httpConnection.close();
							}

							if (inputStream != null) {
								inputStream.close();
							}
						} catch (Exception ee) {
							code = 2;
						}

						// -1 normally, or 2 when closing the connection or stream throws.
						return code;
					}
				} else {
					byte[] buffer;

					inputStream = httpConnection.openInputStream();
					// Only the first six bytes are read: byte 0 is the status digit, and bytes 2
					// to 5 are parsed as a number when it is '3'.
					buffer = new byte[6];

					inputStream.read(buffer);

					switch (buffer[0]) {
					case '3': {
						// E.g. bytes '3', any byte, '6', '0', '0', '2' yield 6002; other numbers
						// fall through to a retry.
						int value = Integer.parseInt(new String(buffer, 2, buffer.length - 2));

						switch (value) {
						case 6001:
						case 6002: {
							return value;
						}
						}

						break;
					}
					case '2':
					case '1':
					case '0':
						return buffer[0] - '0';
					}

					retries++;

					if (retries > 2) {
						// After the third unrecognised body, returns the first byte's offset from
						// '0', e.g. '5' gives 5.
						return (buffer[0] - '0');
					}
				}
			} catch (Exception e) {
				retries++;

				if (retries > 2) {
					try {
						if (httpConnection != null) {
							httpConnection.close();
						}

						if (inputStream != null) {
							inputStream.close();
						}
					} catch (Exception ee) {
						return 2;
					}

					return -1;
				}
			} finally {
				// Runs after every pass, including the returns above; if closing throws, the
				// method returns 2 in place of any other result.
				try {
					if (httpConnection != null) {
						httpConnection.close();
					}

					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception ee) {
					return 2;
				}
			}
		}
	}

	private void setMessage(String str) {
		if (guardValue17 != SplashCanvas.table[17]) {
			return;
		}

		message = str;

		repaint();
		// Forces the paint to finish now, so the message is on screen before the caller continues.
		serviceRepaints();
	}

	public final void showNotify() {
		if (guardValue14 != SplashCanvas.table[14]) {
			return;
		}
	}

	public final void paint(Graphics g2) {
		if (guardValue17 != SplashCanvas.table[17]) {
			return;
		}

		g2.setColor(0x000000);
		g2.fillRect(0, 0, width, height);
		g2.setColor(0xF3CE00);
		// Yellow text on black, centred horizontally, with its baseline at mid-height.
		g2.drawString(message, width >> 1, height >> 1, Graphics.HCENTER | Graphics.BASELINE);
	}

	/**
	 * Keeps the stored size current, so paint still fills the whole screen after a resize.
	 */
	public final void sizeChanged(int width, int height) {
		if (guardValue17 != SplashCanvas.table[17]) {
			return;
		}

		this.width = width;
		this.height = height;
	}

	private static void loadState() {
		if (guardValue15 != SplashCanvas.table[15]) {
			return;
		}

		stateMissing = false;

		byte numAttempts;

		// Two bytes are stored: the expired flag, then the attempt count.
		if (CardGame.hasRecords(2)) {
			byte[] data = CardGame.readRecord(2, 1);

			expired = (data[0] != 0);
			numAttempts = data[1];
		} else {
			expired = false;
			numAttempts = 0;
			stateMissing = true;
		}

		attempts = numAttempts;
	}

	private static void saveState() {
		if (guardValue14 != SplashCanvas.table[14]) {
			return;
		}

		byte[] buffer = (expired ? (new byte[] {1, 0}) : (new byte[] {0, 0}));

		// The attempt count is stored in a single byte.
		buffer[1] = (byte) attempts;

		CardGame.writeRecord(2, 1, buffer);
	}

	/**
	 * Trims the property first, e.g. " 5 " gives 5; returns defaultValue when the property is
	 * absent or not an integer, and 0 when the guard differs.
	 */
	private static int readIntProperty(String name, int defaultValue) {
		if (guardValue14 != SplashCanvas.table[14]) {
			return 0;
		}

		String strValue = ((MIDlet) CardGame.gameInstance).getAppProperty(name);

		if (strValue != null) {
			strValue = strValue.trim();

			try {
				return Integer.parseInt(strValue);
			} catch (Exception exp) {
				return defaultValue;
			}
		}

		return defaultValue;
	}
}
