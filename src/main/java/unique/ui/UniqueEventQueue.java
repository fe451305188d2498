/*
 * Replaces normal event dispatch so that user input aimed at a UniquePanel is held back while that
 * panel's lock object has awaitingServer above zero, or while key presses are already buffered.
 * Held key presses are kept in notDispatchedEvents. checkQuestion, checkMessage and clearQueue
 * drain that buffer under the same monitor that dispatchEvent holds while testing it.
 */
package unique.ui;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;

import unique.utils.LockObject;
import unique.utils.Utilities;

public class UniqueEventQueue
    extends EventQueue
{
    private volatile ArrayList notDispatchedEvents = new ArrayList();
    private volatile Robot robot;
    
    /**
     * If the Robot cannot be created, for example in a headless environment where its constructor
     * throws, robot is left null and construction still completes.
     */
    public UniqueEventQueue() {
        super();
        try{
            robot = new Robot();
        }catch(Exception e){
            ;;
        }
    }
    
    /**
     * Returns null when the buffer is empty. Otherwise it consumes key presses in order, appending
     * their characters, until Enter appends close or Escape returns Xclose and drops the typed
     * text. For example, y, e, s, Enter gives yesclose, and events after the stop stay buffered.
     */
    public synchronized String checkQuestion(){
        KeyEvent e = null;
        String returnString = null;
        UniqueWorkspace.updateDebug("Processing the buffer for question of "+notDispatchedEvents.size()+" events");
        if(notDispatchedEvents.size() > 0){
            returnString = "";
        }
        while(notDispatchedEvents.size() > 0){
            e = (KeyEvent)notDispatchedEvents.get(0);
            notDispatchedEvents.remove(0);
            if(e.getKeyCode() == KeyEvent.VK_ENTER){
                returnString = returnString+"close";
                return returnString;
            }
            if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
                returnString = "Xclose";
                return returnString;
            }else{
                // Keys with no character, such as Shift, add nothing.
                if(e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) returnString = returnString+String.valueOf(e.getKeyChar());
            }
        }
        return returnString;
    }
    
    /**
     * Consumes one buffered key press and answers whether any was waiting.
     */
    public synchronized boolean checkMessage(){
        UniqueWorkspace.updateDebug("Processing the buffer for message of "+notDispatchedEvents.size()+" events");
        if(notDispatchedEvents.size() > 0){
            notDispatchedEvents.remove(0);
            return true;
        }
        return false;
    }
    
    public synchronized void clearQueue(){
        UniqueWorkspace.updateDebug("trashing the buffer of "+notDispatchedEvents.size()+" events");
        notDispatchedEvents.clear();
    }

    public void dispatchEvent(AWTEvent event) {
        boolean sendEvent = true;
        LockObject lockObject = null;
        synchronized(this){
            lockObject = findLockObject(event.getSource());
            // Once anything is buffered, input to any locked panel keeps being held, even after
            // awaitingServer drops to zero, until the buffer is drained.
            if(lockObject != null && (lockObject.awaitingServer > 0 || notDispatchedEvents.size() > 0)){
                sendEvent = checkEvent(event);
            }
        }
        // Held events are dropped here; only key presses survive, in the buffer.
        if(!sendEvent){
            return;
        }
        if (event != null)
            super.dispatchEvent(event);
        
        return;
    }
    
    private synchronized LockObject findLockObject(Object source){
        LockObject returnObject = null;
        UniquePanel panel = Utilities.findPanel(source);
        if(panel != null) returnObject = panel.lockObject;
        return returnObject;
    }
    
    private synchronized boolean checkEvent(AWTEvent event){
        boolean result = true;
        
        // InputEvent already covers keys, mouse and wheel events. These, together with action and
        // item events, are withheld, while other events such as painting still pass.
        if(event instanceof MouseWheelEvent ||event instanceof ActionEvent || event instanceof ItemEvent || event instanceof InputEvent || event instanceof KeyEvent){
            result = false;
        }
        
        // Only KEY_PRESSED is buffered; releases, typed events and mouse events are discarded.
        if(event instanceof KeyEvent && event.getID() == KeyEvent.KEY_PRESSED){
            notDispatchedEvents.add(event);
            UniqueWorkspace.updateDebug("Keyboard Event being buffered "+event);
        }
        return result;
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public ArrayList getKeyboardBuffer(){
        return notDispatchedEvents;
    }
}
