package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * The core of the application. Manages basic graphics, input, and running the game thread.
 */
public final class GameCanvas extends Canvas implements Runnable, FontConstants
  {

  // Static variables: //

  // Amount of milliseconds delay between refreshing the canvas:
  public static int frameDelay = 50;

  // True while the music is on, otherwise false:
  public static boolean musicOn = false;

  // The name of the music that is on:
  private static String musicName = null;

  // The statically accessible instance of GameCanvas:
  private static GameCanvas instance = null;

  // The instance of the GameMidlet controlling the app:
  private static GameMidlet midlet = null;

  // The instance of MidiPlayer used to play music:
  private static MidiPlayer sound = null;

  // The thread controlling the animation loading bar:
  private volatile Thread animThread = null;

  // The game's main thread:
  private volatile Thread thread = null;

  // True when the main game loop has been stopped, otherwise false:
  private boolean stopped;

  // True when the loading animation is being played, otherwise false:
  private boolean animating;

  // The current GameScreen being displayed if not null:
  private GameScreen currentScene = null;

  // The index of the current GameScreen:
  private byte currentIndex;

  // A count of the number of loading animation frames that have been drawn:
  private long frameCounter;

  // Start time of the current frame, afterwards the time the frame took:
  private long frameStart;

  // A number representing which keys are currently pressed down on the keypad:
  private int keyState;

  // A number representing which keys have been pressed but not yet registered:
  private int pendingKeys;

  // The letters drawn on the loading screen:
  private char[] loadingText = new char[]
    { 'L', 'O', 'A', 'D', 'I', 'N', 'G', '.', '.', '.' };

  // The scenes in the game:
  private GameScreen[] scenes = null;

  // Set the GameCanvas to full screen mode and configure:
  private GameCanvas(GameMidlet app, int count)
    {
    // Full screen, 0,0 is top left, full size:
    setFullScreenMode(true);
    // Set the invalid sceneIndex:
    currentIndex = -1;
    // This replaces the static default of 50 once the canvas exists. toFrames and both threads
    // read the new value.
    frameDelay = 60;
    // Initialize the scenes array with count scenes:
    scenes = new GameScreen[count];
    // Keep a copy of midlet:
    GameCanvas.midlet = app;
    animating = false;
    // musicOn is static, so building the canvas resets any earlier music state.
    musicOn = false;
    // Create the MidiPlayer:
    sound = new MidiPlayer();
    } // End of constructor GameCanvas(GameMidlet,int)

  // Draws a loading screen:
  private final void drawLoading(Graphics g, long t)
    {
    // Set color to black:
    g.setColor(0);
    // Erase old image:
    g.fillRect(0, 0, 240, 320);
    // Each of the 10 letters gets 4 steps, so t wraps every 40 frames. Example: t = 13 raises
    // letter 3 by 6 pixels; t = 15 has t % 4 == 3, so no letter is raised.
    t %= 4 * loadingText.length;
    // Bounce height of the raised letter, 3 or 6 pixels depending on the parity of t:
    int scale = (int) (t % 2 * 3 + 3);
    // Draw each of the letters of Loading...
    g.setColor(0x00FFFFFF);
    for (int i = 0; i < loadingText.length; ++i)
      {
      // Only the letter at index t / 4 is raised, except in the last step of its cycle:
      if (t % 4 == 3 || i != t / 4)
        {
        // Letters are spaced by the fixed sampleCharWidth, starting 24 pixels from the left.
        g.drawChar(loadingText[i], 24 + i * sampleCharWidth, 256, Graphics.TOP
            | Graphics.LEFT);
        } // End of if (letter not raised)
      else
        {
        g.drawChar(loadingText[i], 24 + i * sampleCharWidth, 256 - scale, Graphics.TOP
            | Graphics.LEFT);
        } // End of else (letter raised)
      } // End of iteration across loading text
    } // End of method drawLoading(Graphics,long)

  /**
   * Return an instance of GameCanvas, and initialize if necessary.
   * 
   * @param app
   *          the GameMidlet associated with the GameCanvas
   * @param count
   *          the number of scenes contained within the app
   * @return an instance of the GameCanvas
   */
  public static final synchronized GameCanvas getInstance(GameMidlet app, int count)
    {
    // app and count are used only on the first call. Later calls return the existing instance and
    // ignore them.
    if (null == instance)
      instance = new GameCanvas(app, count);
    return instance;
    } // End of method getInstance(GameMidlet,int)

  /**
   * Start the game loop thread.
   */
  public final void start()
    {
    // The game loop is running:
    stopped = false;
    // Initialize a new game loop thread:
    thread = new Thread(this);
    // Set it into motion:
    thread.start();
    } // End of method start()

  /**
   * Destroy the midlet to exit.
   * 
   * @param str
   *          a string representing the exception if an exception is being thrown
   */
  public static final void exitApp(String str)
    {
    try
      {
      // Try to destroy the GameMidlet:
      midlet.destroyApp(true);
      }
    catch (MIDletStateChangeException e)
      {
      System.out.println("MIDletStateChangeException:" + e.toString());
      }
    } // End of method exitApp(String)

  /**
   * Translate between milliseconds and frames.
   * 
   * @param ms
   *          number of milliseconds we wish to convert to frames
   * @return number of frames that corresponds to ms
   */
  public static final int toFrames(int ms)
    {
    // Integer division truncates. Example: 1000 ms at a delay of 60 gives 16 frames.
    return ms / frameDelay;
    } // End of method toFrames(int)

  /**
   * @param name
   *          the music's file name, kept for showNotify
   * @param forceTone
   *          unused
   */
  public static final void startMusic(String name, boolean forceTone)
    {
    // sound is created by the constructor, so getInstance must have run before this. musicOn and
    // musicName let showNotify restart the music.
    musicOn = true;
    musicName = name;
    // Play the music with loop enabled:
    sound.play(1, -1);
    } // End of method startMusic(String,boolean)

  /**
   * Stop the music.
   */
  public static final void stopMusic()
    {
    // Before the canvas exists this returns without touching musicOn.
    if (sound == null)
      return;

    musicOn = false;
    sound.stop();
    } // End of method stopMusic()

  /**
   * Controls RMS access for the game (tries to open an RMS file & attempts to read/write
   * to it given arguments).
   * 
   * @param read
   *          true if reading a file, otherwise false
   * @param data
   *          a byte array containing data to write to the file
   * @param filename
   *          the name of the file to open
   * @return data contained within the file
   */
  public static final byte[] accessRecord(boolean read, byte[] data, String filename)
    {
    // By default return null:
    byte[] ret = null;
    RecordStore rms = null;
    // On any exception, and for an empty store in read mode, null is returned.
    try
      {
      // Open the game's RMS file, creating it if necessary:
      rms = RecordStore.openRecordStore(filename, true);
      // Only record id 1 is read or overwritten. The first record added to an empty store is the
      // one later read back.
      if (rms.getNumRecords() == 0)
        {
        // If the file is empty and it is write mode, then add the data to the file:
        if (!read && data != null)
          {
          rms.addRecord(data, 0, data.length);
          } // End of if (write method is being used and the given array is non-null)
        }// End of if (the record store is empty)
      else
        {
        if (read)
          {
          // In read mode we want to return the contents of the RMS:
          ret = rms.getRecord(1);
          } // End of if (read mode)
        else
          {
          // In write mode the first record is overwritten with data:
          rms.setRecord(1, data, 0, data.length);
          } // End of else (write mode)
        }
      rms.closeRecordStore();
      }
    catch (Exception ex)
      {
      // Return no data, and close the store if it was opened:
      ret = null;
      System.out.println("rms error : " + ex.toString());
      try
        {
        rms.closeRecordStore();
        }
      catch (Exception e)
        {
        }
      }
    return ret;
    } // End of method accessRecord(boolean,byte[],String)

  /**
   * Display a scene currently in the scenes array.
   * 
   * @param scene_index
   *          the index of the scene to be shown
   * @param setCurrentHidden
   *          true to also trigger hide on the currently displayed scene
   * @param setNewVisible
   *          true to also trigger the show method on the new scene
   */
  public final synchronized void showScene(int scene_index, boolean setCurrentHidden,
      boolean setNewVisible)
    {
    // Start the animation thread:
    startAnimation();
    // The loading animation runs from startAnimation until stopAnimation below, covering the
    // switch of scenes.
    repaint();
    // If the scene_index requested is valid:
    if (scene_index < scenes.length && scene_index >= 0)
      {
      // But it does not have an initialized scene at that index:
      if (scenes[scene_index] == null)
        {
        stopAnimation();
        throw new NullPointerException();
        }
      // Otherwise the scene index is valid and initialized:
      currentIndex = (byte) scene_index;
      // Hide the last showed scene unless indicated otherwise:
      if (setCurrentHidden && currentScene != null)
        currentScene.hide();
      // Clear the key queue:
      clearKeys();
      // Set the current scene to the scene at the given index:
      currentScene = scenes[scene_index];
      // We might want to go ahead and activate the now current scene:
      if (setNewVisible)
        currentScene.show();
      // Stop animating:
      stopAnimation();
      // Default frame delay is 60 milliseconds:
      frameDelay = 60;
      }
    // An invalid index is rejected:
    else
      {
      stopAnimation();
      throw new IllegalArgumentException();
      }
    } // End of method showScene(int,boolean,boolean)

  /**
   * The game loop. Checks user input, input events, and redraws the screen approximately
   * every 60 milliseconds.
   */
  public final void run()
    {
    // Store the current thread in tl:
    Thread tl = Thread.currentThread();
    // Loop:
    while (stopped == false && tl == thread)
      {
      // Get the system time in frameStart:
      frameStart = System.currentTimeMillis();
      // If the canvas is being shown and we have a non-null current screen:
      if (isShown() && currentScene != null)
        {
        // Let the current scene handle input and update:
        currentScene.handleInput(this);
        this.repaint();
        // serviceRepaints blocks until paint has finished, so the measured frame time includes
        // drawing.
        this.serviceRepaints();
        } // End of if (if the screen is being shown)
      // From here frameStart holds the elapsed time of the frame rather than its start.
      frameStart = System.currentTimeMillis() - frameStart;
      try
        {
        // Example: with frameDelay 60 and a 20 ms frame, this waits 40 ms. wait releases this
        // monitor, so synchronized calls such as showScene can run during the pause.
        if (frameStart < frameDelay)
          synchronized (this)
            {
            // Wait for the rest of the frame delay:
            wait(frameDelay - frameStart);
            }
        else
          {
          // The frame ran over its budget, so there is no wait, only a yield.
          Thread.yield();
          }
        } // End of try for wait
      catch (InterruptedException e)
        { // If the wait is interrupted we can kill the app
        // An interrupted wait ends the application instead of resuming the loop.
        exitApp(e.toString());
        } // End of catch (wait interrupted)
      } // End of while (main game loop)
    } // End of method run()

  /**
   * Check whether the indicated key was just pressed or is held.
   * 
   * @param keyType
   *          the bit number of the key to check
   * @return true if the key was just pressed or is held
   */
  public final boolean wasPressed(byte keyType)
    {
    // If the key has just been pressed it's in the short term queue:
    if ((pendingKeys >>> keyType & 1) == 1)
      {
      // The pending bit is cleared, so the press counts as new only once. The keyState bit still
      // makes this return true on later frames until the key is released.
      pendingKeys &= ~(1 << keyType);
      return true;
      } // End of if (key was in short term queue)
    else
      {
      if ((keyState >>> keyType & 1) == 1)
        return true;
      } // End of else (key was not in short term queue)
    return false;
    } // End of method wasPressed(byte)

  /**
   * Consume the indicated key(s) from the pendingKeys and from the keyState.
   * 
   * @param keyType
   *          the integer representing the key to query
   * @return true if the key was in the short term queue
   */
  public final boolean consumeKey(byte keyType)
    {
    // Acts only on a pending key. A key that is held but was already reported by wasPressed keeps
    // its keyState bit.
    if ((pendingKeys >>> keyType & 1) == 1)
      {
      // Eliminate from pending keys:
      pendingKeys &= ~(1 << keyType);
      // Strip from keyState:
      keyState &= ~(1 << keyType);
      return true;
      } // End of if (key was pressed this frame)
    return false;
    } // End of method consumeKey(byte)

  /**
   * Returns true if any of the keys indicated have been pressed since the last query.
   * 
   * @param keys
   *          the set of keys to query
   * @return true if any of the keys in the set were pressed
   */
  public final boolean wasAnyPressed(byte[] keys)
    {
    for (int i = 0; i < keys.length; ++i)
      {
      // This stops at the first hit, so pending bits of the later keys stay set.
      if (wasPressed(keys[i]))
        return true;
      } // End of iteration across keys set
    return false;
    } // End of method wasAnyPressed(byte[])

  /**
   * Eliminate the indicated keys from pendingKeys.
   * 
   * @param keys
   *          the set of keys to query
   * @return true if any of the keys were potentially consumed
   */
  public final boolean consumeAny(byte[] keys)
    {
    // First return false if no keys have been pressed this frame:
    if (pendingKeys == 0)
      return false;
    for (int i = 0; i < keys.length; ++i)
      {
      // This stops at the first consumed key, so other pending keys in the array stay pending.
      if (consumeKey(keys[i]))
        return true;
      } // End of iteration across keys array
    return false;
    }// End of method consumeAny(byte[])

  /**
   * Simply check to see if a given key is the only key held.
   * 
   * @param key
   *          the bit number of the key to check
   * @return true if only that key is held, otherwise false
   */
  public final boolean isHeld(byte key)
    {
    // This is exact equality, so a second held key makes it false. Example: key 5 is held alone
    // only when keyState == 32.
    if (keyState == 1 << key)
      {
      return true;
      } // End of if (specified key had been pressed/held)
    return false;
    }// End of method isHeld(byte)

  /**
   * Check to see if any key is held, clearing all key states if so.
   * 
   * @return true if any key is held
   */
  public final boolean hasAnyKey()
    {
    if (keyState == 0)
      return false;
    // Both key sets are cleared, so the same hold is not reported again.
    clearKeys();
    return true;
    }// End of method hasAnyKey()

  /**
   * Reset all of the key state variables to 0.
   */
  public final void clearKeys()
    {
    // Reset the current keyarray so we don't get anything from last time:
    pendingKeys = 0;
    keyState = 0;
    } // End of method clearKeys()

  /**
   * Run the loading screen for splash scenes.
   */
  public final void startAnimation()
    {
    animating = true;
    frameCounter = 0;
    // The thread runs until animating is cleared. stopAnimation only clears the flag, so the
    // thread may still repaint once more after its current sleep.
    animThread = new Thread()
      {
        // Run the animation thread while looping is still permitted:
        public final void run()
          {
          // Each repaint leads to paint, which advances frameCounter and draws the next loading
          // frame.
          while (animating)
            {
            // Repaint the screen with changes to frameCounter:
            repaint();
            try
              {
              // Sleep for frameDelay until next frame:
              Thread.sleep(frameDelay);
              }
            catch (InterruptedException e)
              {
              // An interrupted sleep is only printed, and the loop carries on while animating.
              e.printStackTrace();
              }
            }// End of while (thread loop control)
          }// End of method run()
      };// End of animThread definition (Thread instance)
    animThread.start();
    }// End of method startAnimation()

  /**
   * This method will stop the loading animation by signaling the animation thread to exit
   * via the animating boolean.
   */
  public final void stopAnimation()
    {
    animating = false;
    animThread = null;
    }// End of method stopAnimation()

  /**
   * Set a scene in the scene array.
   * 
   * @param index
   *          the index at which the scene should be located
   */
  public final void setScene(GameScreen scene, byte index)
    {
    // index is a byte, so only the first 128 slots can be set.
    if (index < 0 || index >= scenes.length)
      {
      throw new IllegalArgumentException();
      }
    // Add the scene to the scenes array:
    scenes[index] = scene;
    } // ~setScene(GameScreen, byte)

  /**
   * Used to redraw the canvas after repaint() was called.
   * 
   * @param g
   *          a Graphics object that should be used to determine what to update the canvas
   *          to draw
   */
  public final void paint(Graphics g)
    {
    // Set color to black:
    g.setColor(0);
    // Erase old image:
    g.fillRect(0, 0, 240, 320);
    g.setFont(smallFont);
    // The drawing area is fixed at 240 by 320, whatever the real screen size.
    g.setClip(0, 0, 240, 320);
    // If we're running the canvas is in loading screen mode:
    if (animating)
      {
      // frameCounter advances once per paint, so any extra repaint also moves the animation on a
      // step.
      drawLoading(g, frameCounter++);
      }
    else
      {
      if (currentScene != null)
        currentScene.paint(g);
      } // End of else (not loading screen)
    } // End of method paint(Graphics)

  /**
   * Set the bit of the pressed key in keyState and mark the held keys as pending.
   * 
   * @param keyCode
   *          the number representing that actual key that was pressed by the user
   */
  public final void keyPressed(int keyCode)
    {
    // Key bits: digits use bits 0 to 9, star 15 and pound 16. The codes -3, -1, -4, -2, -5 use
    // bits 10 to 14, and -6, -7 and 99 use bits 17 to 19.
    switch (keyCode)
      {
      case KEY_NUM0:
        keyState |= (1 << 0);
        break;
      case KEY_NUM1:
        keyState |= (1 << 1);
        break;
      case KEY_NUM2:
        keyState |= (1 << 2);
        break;
      case KEY_NUM3:
        keyState |= (1 << 3);
        break;
      case KEY_NUM4:
        keyState |= (1 << 4);
        break;
      case KEY_NUM5:
        keyState |= (1 << 5);
        break;
      case KEY_NUM6:
        keyState |= (1 << 6);
        break;
      case KEY_NUM7:
        keyState |= (1 << 7);
        break;
      case KEY_NUM8:
        keyState |= (1 << 8);
        break;
      case KEY_NUM9:
        keyState |= (1 << 9);
        break;
      case KEY_STAR:
        keyState |= (1 << 15);
        break;
      case KEY_POUND:
        keyState |= (1 << 16);
        break;
      // Device-specific key codes:
      case -1:
        keyState |= (1 << 11);
        break;
      case -2:
        keyState |= (1 << 13);
        break;
      case -3:
        keyState |= (1 << 10);
        break;
      case -4:
        keyState |= (1 << 12);
        break;
      case -5:
        keyState |= (1 << 14);
        break;
      case -6:
        keyState |= (1 << 17);
        break;
      case -7:
        keyState |= (1 << 18);
        break;
      case 99:
        keyState |= (1 << 19);
        break;
      default:
        break;
      } // End of switch (keyCode)
    // Every held key is marked pending again, not just the new one. Example: holding 2 (bit 2) and
    // pressing 5 gives keyState and pendingKeys both 0x24, so a later wasPressed(2) reports 2 as
    // new once more.
    pendingKeys = keyState;
    } // End of method keyPressed(int)

  /**
   * Clear the bit of the released key in keyState.
   * 
   * @param keyCode
   *          the number representing the key that was released
   */
  public final void keyReleased(int keyCode)
    {
    // Clear the bit of the released key:
    switch (keyCode)
      {
      // Only keyState is cleared, so a pending bit survives release. A press and release inside
      // one frame is still reported once by wasPressed or consumeKey.
      case KEY_NUM0:
        keyState &= ~(1 << 0);
        break;
      case KEY_NUM1:
        keyState &= ~(1 << 1);
        break;
      case KEY_NUM2:
        keyState &= ~(1 << 2);
        break;
      case KEY_NUM3:
        keyState &= ~(1 << 3);
        break;
      case KEY_NUM4:
        keyState &= ~(1 << 4);
        break;
      case KEY_NUM5:
        keyState &= ~(1 << 5);
        break;
      case KEY_NUM6:
        keyState &= ~(1 << 6);
        break;
      case KEY_NUM7:
        keyState &= ~(1 << 7);
        break;
      case KEY_NUM8:
        keyState &= ~(1 << 8);
        break;
      case KEY_NUM9:
        keyState &= ~(1 << 9);
        break;
      case KEY_STAR:
        keyState &= ~(1 << 15);
        break;
      case KEY_POUND:
        keyState &= ~(1 << 16);
        break;
      // Device-specific key codes:
      case -1:
        keyState &= ~(1 << 11);
        break;
      case -2:
        keyState &= ~(1 << 13);
        break;
      case -3:
        keyState &= ~(1 << 10);
        break;
      case -4:
        keyState &= ~(1 << 12);
        break;
      case -5:
        keyState &= ~(1 << 14);
        break;
      case -6:
        keyState &= ~(1 << 17);
        break;
      case -7:
        keyState &= ~(1 << 18);
        break;
      case 99:
        keyState &= ~(1 << 19);
        break;
      default:
        break;
      } // End of switch (keyCode)
    } // End of method keyReleased(int)

  /**
   * Setting stopped and nulling thread both make the run loop exit at its next check.
   */
  public final void hideNotify()
    {
    // Stop the main game loop thread:
    stopped = true;
    // Stop any sound:
    if (sound != null)
      {
      sound.stop();
      } // End of if (sound != null)

    // Notify the current scene that the canvas is hidden:
    if (currentIndex > -1)
      {
      // currentIndex is only set by showScene, so this runs only once a scene has been shown.
      currentScene.pause();
      } // End of if (currentIndex > -1)

    // On hide, make sure thread is null so the old game loop exits:
    thread = null;
    } // End of method hideNotify()

  /**
   * The loop is restarted only after hideNotify set stopped. The first display depends on an
   * explicit call to start.
   */
  public final void showNotify()
    {
    // Check to see if stopped, if so we probably came from hide. Resume main thread:
    if (stopped)
      {
      // Restart the main thread:
      start();
      // If the music was on, start it again:
      if (musicOn == true)
        {
        // Restarts the looping music that hideNotify stopped.
        startMusic(musicName, true);
        } // End of if (musicOn = true)
      } // End of if (Main thread stopped)
    } // End of method showNotify()

  }
