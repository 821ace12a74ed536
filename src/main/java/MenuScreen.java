/*
 * Holds the text lists of the game's menus, info pages, item pages and bonus questions, and draws
 * them with BitmapFont so that each line is centred on the x it is given. loadScreen or
 * loadQuestion fills the lists and resets the scroll state. The select and scroll methods then
 * move a selection index or a window offset, and the draw methods read those values. GX and
 * fontImage are not set here and must be assigned before any draw call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

   Graphics GX;
   int screenWidth, screenHeight;
   /**
    * Index into items of the highlighted row; wraps at both ends in selectPrevious and selectNext.
    */
   int menuSelection = 0;   
   /**
    * First items index shown by the scrolling window of drawItems.
    */
   int playerItemsIndexOffset = 0;
   /**
    * Flipped on each drawArrows call whose list overflows, so an end-of-list arrow appears on
    * every other frame.
    */
   boolean blinking = false;
   BitmapFont font;
   Image fontImage;
   
   String []items;
   String []lines;
   String []bonusQuestion;
   String []answerList;

   /**
    * First lines index shown by the three-row window of drawLines.
    */
   int lineOffset = 0;
   
   public MenuScreen(int screenWidth, int screenHeight)	{
   this.screenWidth = screenWidth;
   this.screenHeight = screenHeight;
   font = new BitmapFont();
   font.resetSpacing();
  	}
	 
 /**
  * Draws up to displayCount rows starting at the scroll offset, lineHeight apart, and skips rows
  * past the end of items; with offset 2 and count 8, items 2 to 9 are drawn.
  */
 final void drawItems(int y, int lineHeight, int displayCount){ 
 	for (int i = 0; i < displayCount; i ++)	{
   		if ((i + this.playerItemsIndexOffset) < this.items.length) {
        	drawText (this.items[i + this.playerItemsIndexOffset], (this.screenWidth)/2, y + (i * lineHeight));
   		}
   	}	      
    drawArrows (this.items.length, displayCount, this.playerItemsIndexOffset, this.screenHeight);
 }
    
 final void drawText (String text, int x, int y){
 	font.drawString(this.GX, text, x, y, Graphics.TOP | Graphics.LEFT, this.fontImage);
 }
 
  /**
   * Draws nothing and leaves blinking unchanged when every row fits. At the top only a blinking
   * down arrow shows, at the bottom only a blinking up arrow, and in between both show steadily.
   * The down arrow sits 14 pixels above boxHeight and the up arrow 20 above it.
   */
  private void drawArrows (int numOfItems, int displayCount, int indexOffset, int boxHeight) {
  if (numOfItems > displayCount) {
   	 if (indexOffset == 0) { 
   	  	 if (blinking) { 
   	  	  		drawDownArrow(boxHeight - 14);
   	  	 }
   	 } else if (indexOffset >= (numOfItems - displayCount)) {
   	  		 if (blinking) {
    	  			drawUpArrow(boxHeight - 20);    
    	  	  }
   	  } else {    		 
     		  	    drawDownArrow(boxHeight - 14);
     		 	        drawUpArrow(boxHeight - 20);    		 	
       	  	  }
   	  blinking = !blinking;
   	  }
  }
      
 /**
  * Triangle pointing up: rows yAxis to yAxis + 3 are 1, 3, 5 and then 7 pixels wide around the
  * screen centre.
  */
 private void drawUpArrow (int yAxis){
  for (int i = 0; i < 4; i++) {
      this.GX.drawLine (this.screenWidth / 2 - i, yAxis + i, this.screenWidth / 2 + i, yAxis + i);
  }
 }
 
 /**
  * Mirror of drawUpArrow: the 7-pixel row is at yAxis and the single point at yAxis + 3, so the
  * tip points down.
  */
 private void drawDownArrow (int yAxis) {
    for (int i = 0; i < 4; i ++) {
      this.GX.drawLine (this.screenWidth / 2 - i, yAxis - i + 3, this.screenWidth / 2 + i, yAxis - i + 3);
    }
 } 
 
 /**
  * Replaces items and returns the scroll window to the top. Only the restart menu also resets
  * menuSelection, so the main menu keeps its last choice. An unknown index keeps the previous
  * items.
  */
 final void loadScreen (int screenIndex) {
    this.playerItemsIndexOffset = 0;
    switch (screenIndex) {
      case 0: // main menu
        this.items = new String [] {"START GAME", "INSTRUCTIONS", "SOUND OFF", "TOP SCORE", "GLOBAL SCORECARD", "ABOUT ZENTORA", "EXIT"};
      break;
      case 1: // restart menu
      		this.menuSelection = 0;
        	this.items = new String [] {"CONTINUE", "NEW GAME", "MAIN MENU", "EXIT"};
      break;
      case 2: // instructions
      		this.items = new String [] {"Press Key '1' for", "the boy and Key '2'", "for the girl to", "jump and catch the", "gifts flying by.", "",
      													"You win 100 bonus", "points every time", "you catch any GOOD", "FOR LOVE ITEMS,","which include:", "iPod's, handbags,",
      													"chocolates, stuffed","toys, mobile phones,","digi-cams and", "jewelry", "",
      													"You lose 50 points", "every time you", "catch any BAD FOR", "LOVE ITEMS, which","include: junk food,",
      													"cigarettes,", "caffeine, alcohol,", "knives, lighter", "and canned food.", "",
      													"Collect a minimum" , "total of 1000", "points for both", "characters to move", "to the next level","",
      													"Catch special", "combinations to", "get BONUS points."	  													
      												   };
      break;
      case 3:
      		this.items = new String [] {"Retrieval of Global", "Scorecard depends", "on carrier network", "and handset","compatibility"};
      break;
      case 4: // about
      		this.items = new String [] {"Did you know that", "Fugu is a fatal", "delicacy? Now",
      													"experience the","same heart", "pounding but yet",
      													"deliciously","prepared menu", "of games @",
      													"www.zentora.example.","What r u waiting","for? Get Hooked!"
      												   };
      break;
      case 5:
      		this.items = new String [] {"Submit your score","to compete with", "gamers all around",
      													"the globe. (This", "feature will depend",
      													"on carrier networks","and handset", "compatibility)"
      												   };
      break;
      case 6: // item classification
       		this.items = new String [] {"Ipod", "Hand Bag", "Chocolate","Soft Toy", "Mobile Phone", "Digicam","Junk Food", "Cigarettes", "Caffeine",
       																		 "Knife", "Lighter", "Canned Food", "Jewelry", "Alcohol"};
      break;
      default:
    }
 }  
 
 /**
  * Each case fills three question rows, three answers and four explanation lines, which keeps the
  * fixed indices of drawBonusQuestion valid and gives the explanation a scroll range of 0 to 1. An
  * unknown index keeps the previous arrays.
  */
 final void loadQuestion (int questionIndex) {
    // Fills a bonus question, its three answers and the explanation a wrong answer shows. The
    // right option of question i is GameCanvas.answers[i].
    this.lineOffset = 0;
    switch (questionIndex) {
      case 0:
        this.bonusQuestion = new String [] {"Which item is GOOD", "FOR LOVE?", ""};
        this.answerList = new String [] {"Cigarettes", "Chocolate", "Junk Food"};
        this.lines = new String [] {"The answer is 2:", "Chocolate is a GOOD", "FOR LOVE ITEM, worth", "100 points."};
      break;
      case 1:
        this.bonusQuestion = new String [] {"Which item is BAD", "FOR LOVE?", ""};
        this.answerList = new String [] {"Alcohol", "Jewelry", "Hand Bag"};
        this.lines = new String [] {"The answer is 1:", "Alcohol is a BAD", "FOR LOVE ITEM, it", "costs 50 points."};
      break;
      case 2:
        this.bonusQuestion = new String [] {"How many points do", "you win for a GOOD", "FOR LOVE ITEM?"};
        this.answerList = new String [] {"50", "100", "500"};
        this.lines = new String [] {"The answer is 2:", "every GOOD FOR LOVE", "ITEM you catch wins", "100 bonus points."};
      break;
      case 3:
        this.bonusQuestion = new String [] {"How many points do", "you lose for a BAD", "FOR LOVE ITEM?"};
        this.answerList = new String [] {"100", "500", "50"};
        this.lines = new String [] {"The answer is 3:", "every BAD FOR LOVE", "ITEM you catch", "costs 50 points."};
      break;
      case 4:
        this.bonusQuestion = new String [] {"Which key makes the", "girl jump?", ""};
        this.answerList = new String [] {"Key 1", "Key 2", "Key 3"};
        this.lines = new String [] {"The answer is 2:", "Key '1' is for the", "boy and Key '2' for", "the girl."};
      break;
      case 5:
        this.bonusQuestion = new String [] {"What total do both", "characters need for", "the next level?"};
        this.answerList = new String [] {"500", "1000", "2000"};
        this.lines = new String [] {"The answer is 2:", "collect a minimum", "total of 1000", "points to move on."};
      break;
      case 6:
        this.bonusQuestion = new String [] {"Which key makes the", "boy jump?", ""};
        this.answerList = new String [] {"Key 1", "Key 2", "Key 3"};
        this.lines = new String [] {"The answer is 1:", "Key '1' is for the", "boy and Key '2' for", "the girl."};
      break;
      case 7:
        this.bonusQuestion = new String [] {"Which of these is a", "GOOD FOR LOVE ITEM?", ""};
        this.answerList = new String [] {"Mobile Phone", "Lighter", "Caffeine"};
        this.lines = new String [] {"The answer is 1:", "a mobile phone is a", "GOOD FOR LOVE ITEM,", "worth 100 points."};
      break;
      default:
    }
 }
 
 /**
  * Draws every item without a scrolling window; the row at menuSelection uses the highlight image.
  */
 final void drawHighlightedItems (int y, int lineHeight, Image normalImage, Image highLight) {   
   for (int i = 0; i < items.length; i ++) {
      // Swaps the font image per row, so fontImage is left set to the last row's image afterwards.
      this.fontImage = (i == this.menuSelection) ? highLight : normalImage;
      drawText (items[i], (this.screenWidth)/2, y + (i * lineHeight));      
      }
  }
 
 /**
  * Going back from 0 wraps to the last item: with 7 items, 0 becomes 6.
  */
 final void selectPrevious() {
    this.menuSelection = (this.menuSelection == 0 ? this.items.length : this.menuSelection) - 1;
 } 
 
 /**
  * Going forward from the last item wraps to 0.
  */
 final void selectNext() {
    this.menuSelection = (this.menuSelection == (items.length - 1)) ?  0 : this.menuSelection + 1;
 }
  final void scrollItemsUp() {
      if (this.playerItemsIndexOffset > 0) {
          this.playerItemsIndexOffset --;
        } 
  }
  
  final void scrollItemsDown() {
      // Stops at the last full window of eight rows, the count every drawItems call shows.
      if (this.playerItemsIndexOffset < this.items.length - 8) {
          this.playerItemsIndexOffset ++;
      } 
  }
  
   /**
    * The label names what a press would do, so sound on shows SOUND OFF. items must be the
    * main-menu list, where entry 2 is the sound row, as it is after loadScreen(0).
    */
   final void setSoundLabel(boolean bSound) {
   		this.items [2] = bSound ? "SOUND OFF" : "SOUND ON";
   }
   
   /**
    * Places the heading at y 4, the question rows at 14, 24 and 34, and the answers at y 48, 62
    * and 76 (108 + i * 14 - 60), with each number centred on x 20 and each answer on x 80.
    */
   final void drawBonusQuestion(){
   	drawText ("BONUS QUESTION", this.screenWidth/2, 4);
   	drawText (this.bonusQuestion[0], this.screenWidth/2 + 2, 14);
   	drawText (this.bonusQuestion[1], this.screenWidth/2 + 2, 24);
   	drawText (this.bonusQuestion[2], this.screenWidth/2 + 2, 34);
   	for (int i = 0; i < 3; i++) {
        	drawText ((i + 1) + "", 20, 108 + (i * 14) - 60);      
     	  	drawText (this.answerList [i], 80, 108 + (i * 14) - 60);
         }
   
   }
   
   /**
    * Shows three explanation lines from lineOffset at y 88, 98 and 108; with the 136 reference,
    * the arrows fall at y 122 and 116.
    */
   final void drawLines(){
      for (int i = 0; i < 3; i ++) {
   	  		if ((i + this.lineOffset) < this.lines.length) {
        		drawText (this.lines[i + this.lineOffset], (this.screenWidth)/2, 88 + (i * 10));
       	   }
   	  }	      
      // The window of 3 matches scrollLinesDown, which stops at length - 3.
      drawArrows (this.lines.length, 3, this.lineOffset, 136); 
   }
   
   /**
    * Uses the same area as drawLines, at y 98, 108 and 118.
    */
   final void drawCorrectMessage() {
   		drawText ("Correct Answer", this.screenWidth / 2, 98);
   		drawText ("Well Done!!", this.screenWidth / 2, 108);
   		drawText ("You win 500 bonus points", this.screenWidth / 2, 118);
   }
   
    final void scrollLinesUp() {
      if (this.lineOffset > 0) {
          this.lineOffset --;
      }
    }
    
    /**
     * With four lines the offset ranges from 0 to 1; with three or fewer lines it never moves.
     */
    final void scrollLinesDown() {
      if (this.lineOffset < this.lines.length - 3) {
          this.lineOffset ++;
      } 
    }
    
    /**
     * Shows the items window from y 12 in 12-pixel rows, with the key hints 20 pixels above the
     * bottom edge.
     */
    final void drawYesNoPrompt() {
    	drawItems(12, 12, 8);
    	drawText ("Yes(*)", 30, this.screenHeight - 20);
    	drawText ("No(#)", this.screenWidth - 30, this.screenHeight - 20);   	
    	
    }
    
    final void drawContinueBackPrompt() {
    	drawItems(12, 12, 8);
    	drawText ("Continue(*)", 35, this.screenHeight - 20);
    	drawText ("Back(#)", this.screenWidth - 30, this.screenHeight - 20);   	
    }
    
    /**
     * Each of pages 0 to 3 shows a heading at y 4 and three items, plus a fourth item at y 102 on
     * pages 0 and 2. Pages 0 and 1 are headed Good for Love, and pages 2 and 3 Bad for Love.
     */
    final void drawItemPage (int page) {
    switch (page) {
    		case 0:
    		case 1:
    			drawText ("Good for Love", this.screenWidth/2, 4);
    			break;
    		case 2:
			case 3:  
				drawText ("Bad for Love", this.screenWidth/2, 4);		
				break;
     		}
     		for (int i = 0; i < 3; i++) {
        	// The page picks a block of three items: page 0 uses indices 0 to 2, page 3 uses 9 to 11.
        	// The y values work out to 24, 50 and 76.
        	drawText (this.items[i + (page * 3)], (this.screenWidth)/2, 38 + (i * 26) - 6 - 8);
        }
        switch (page) {
        		case 0:
        			// Items 12 and 13 are extra fourth entries for pages 0 and 2. These indices
        			// match the item classification list of case 6.
        			drawText (this.items [12], (this.screenWidth)/2, 102);
        			break;
        		case 2:
        			drawText (this.items [13], (this.screenWidth)/2, 102);
        			break;
        }    		 
    }
}
