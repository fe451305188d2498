/*
 * Contract for the host that talks to the server and shows screens: sending and interpreting
 * commands, handling keyed responses, showing messages at an error level, uploading files and
 * loading screens. It also exposes a progress panel, a comms status label and the parent
 * component, and lets socket data listeners be added and removed.
 */
package unique.controls;

import com.jidesoft.status.LabelStatusBarItem;

import java.awt.Component;
import java.io.File;
import java.util.List;

import unique.ui.UniqueProgressPanel;

import uvterm.comms.SocketDataEventListener;

public interface IUniqueContainer {

  public void communicate(String command) throws Exception;

  public void interpretCommand(String[] commands) throws Exception;

  public void processResponse(String response, String key) ;


  public void sendCommand(String command, String value) throws Exception;

  public void showMessage(String[] commands ,int errorLevel) throws Exception;


  public void showStatusMessage(String[] content ,int errorLevel) throws Exception;


  public void showErrorMessage(IUniqueContainer UC, String[] commands) throws Exception;

  public void uploadFile(File selF, String[] fields) throws Exception;

  /**
   * Builds a screen from the server content; postData is passed through as given.
   */
  public void screenLoad(String[] content, List postData) throws Exception;

  public void setProgressPanel(UniqueProgressPanel UPP);

  public UniqueProgressPanel getProgressPanel();

  public LabelStatusBarItem getCommsLabel();

  public Component getParentComp(); 

  public void addSocketDataEventListener(SocketDataEventListener SDEL);

  public void removeSocketDataEventListener(SocketDataEventListener SDEL);
    
}
