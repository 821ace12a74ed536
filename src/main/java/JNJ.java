/*
 * MIDlet entry point that builds the game canvas and the controller, passes this MIDlet to each,
 * and puts the canvas on screen each time the application starts.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class JNJ extends MIDlet {
	Display display = null;
	GameCanvas canvas = new GameCanvas(this);
	GameController controller = new GameController(this);
	
	public void startApp() { 
		if (display == null) {
			display = Display.getDisplay(this);					
		}
		display.setCurrent(canvas);				
	}
	
	public void pauseApp() {		
	}
	
	public void destroyApp(boolean unconditional) {		
	}
	
	/**
	 * Runs destroyApp itself because notifyDestroyed ends the MIDlet without the platform calling
	 * it.
	 */
	public final void quit () {
		destroyApp (true);
		notifyDestroyed();		
	}
	
    /**
     * The message is stored before refresh, so the redraw can read it.
     */
    final void showMessage(String message){    	
    	this.controller.message = message;
        this.controller.refresh();
    }

    final void showMainMenu ()	{
        // load the main menu items and switch the canvas to the main menu state
        this.canvas.renderer.loadScreen(0);        
        this.canvas.renderer.setSoundLabel(this.canvas.soundOn);
        this.canvas.screenState = 2;
        display.setCurrent (this.canvas);
    }
}
