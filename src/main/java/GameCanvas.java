/*
 * Runs a two-player catching game on a MIDP full-screen Canvas: a boy and a girl jump to catch
 * gifts that fall through four reused slots, with menus, a scorecard, a bonus question and five
 * levels around the play. The constructor starts a thread that loops forever, requesting a repaint
 * and then advancing play every 80 ms. paint and keyPressed both branch on the one screenState
 * field, so every screen change is an assignment to it. Play runs from the level banner (8) to
 * playing (3), then to level over or game over when the timer runs out, then to the scorecard.
 * From there it goes either to the bonus question and the next level or to the end-of-game prompt.
 * Scroll offsets, the intro bar and some animation steps advance inside paint on the display
 * thread, while the timer, falling items and jumps advance on the loop thread, so both threads
 * write the same fields.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {

    JNJ midlet;
    /**
     * Horizontal scroll of the building row in scenes 1 and 3, stepped once per paint of those
     * scenes and wrapped to 0..127 so the copy drawn one screen to the right fills the gap.
     */
    int buildingOffset;
    /**
     * Scroll of the ground, road, grass and lamp layers, advanced by 2 + level per scene paint and
     * kept in 0..127; each layer is drawn twice, 128 pixels apart, so the wrap is seamless.
     */
    int groundOffset;
    /**
     * Cloud scroll, one pixel per scene paint, also wrapped to 0..127.
     */
    int cloudOffset;
    /**
     * Jump height of the boy above the ground, measured in the same 320-unit field the items fall
     * through; 0 means standing.
     */
    int jumpA;
    int jumpB;
    /**
     * Upward speed of the current jump: added to jumpA each tick and then lowered by one, so the
     * height rises and falls along a parabola.
     */
    int jumpStepA;
    int jumpStepB;
    /**
     * Frame index into the seven boy images: 0..5 while idle, 6 while airborne.
     */
    int animIndexA;
    int animIndexB;
    /**
     * 0 while standing with cycling frames, 1 during a jump; a jump only starts from 0, so
     * pressing again in mid-air is ignored.
     */
    int animStateA;
    int animStateB;
    /**
     * Four falling slots kept for the whole level; a slot whose giftIndex is -1 is empty and is
     * skipped when drawing and catching.
     */
    FallingItem items[];
    int screenWidth;
    /**
     * Vertical extent of the item field rather than a play pixel count: drawItem and
     * drawCharacters map it with *208/320 - 64, so 320 lands on row 144.
     */
    int screenHeight;
    boolean soundOn = true;
    Random random;

    MenuScreen renderer;

    Thread gameThread;
    /**
     * Chooses both what paint draws and how keyPressed reacts; paint lists the screen for each
     * value.
     */
    int screenState;
    /**
     * Bonus-question phase: 0 waiting for keys 1 to 3, 1 after a wrong answer (scrollable text), 2
     * after a right one.
     */
    int inputState;
    int chosenAnswer;
    /**
     * Page of the item screen, 0..3; each FIRE turns one page and the press on page 3 starts the
     * level.
     */
    int menuCursor;

    Image loadingImage;
    Image introImage;
    Image boyImages[];
    Image girlImages[];
    Image boyShadow;
    Image girlShadow;
    Image cloudImages[];
    Image balloonImage;
    Image skyImage;
    Image hkImage;
    Image lampImage;
    Image shadowImage;
    Image grassImage;
    Image buildingImages[];
    Image singaporeImage;
    Image waterImage;
    Image roadImage;
    Image taibeiImage;
    Image lamp2Image;
    Image sydneyImage;
    Image giftImages[];
    Image digitImages[];
    Image panelImage;
    Image scoreLabelImages[];
    Image levelImage;
    Image gameOverImage;
    
    Image whiteImage;
    Image blackImage;
    Image timeImage;
    Image levelOverImage;
    Image menuImage;
    
    Player introPlayer;
    Player wrongPlayer;
    Player correctPlayer;
    Player goodPlayer;
    Player badPlayer;
    
    int level;
    int scoreA;
    int scoreB;
    int totalScore;
    boolean paused;
    /**
     * Flipped on every idle animation step, so the idle frame only advances on every second step.
     */
    boolean blinkA, blinkB;
    /**
     * Play ticks elapsed in the level, from 0; the level ends once it reaches 1000.
     */
    int timer;
    /**
     * Grows by 5 per paint to fill the intro bar, then during play counts ticks since the last
     * successful spawn.
     */
    int loadProgress;
    /**
     * Slot 0..3 that spawnItem tries next, in turn; it carries over from one level to the next.
     */
    int nextSlot;

    /**
     * Zeroes every counter, loads the images used across all screens, prepares the five MIDI
     * players and starts the loop thread last, because run repaints at once and reads the fields
     * set here.
     */
    public GameCanvas(JNJ gameMidlet)
    {
        level = 0;
        scoreA = 0;
        scoreB = 0;
        totalScore = 0;
        paused = false;
        blinkA = false;
        blinkB = false;
        timer = 0;
        loadProgress = 0;
        nextSlot = 0;
        buildingOffset = 0;
        groundOffset = 0;
        cloudOffset = 0;
        jumpA = 0;
        jumpB = 0;
        jumpStepA = 0;
        jumpStepB = 0;
        animIndexA = 0;
        animIndexB = 0;
        animStateA = 0;
        animStateB = 0;
        inputState = 0;
        chosenAnswer = 0;
        menuCursor = 0;
        super.setFullScreenMode(true);
        midlet = gameMidlet;
        random = new Random();
        screenState = 0;
        screenWidth = 128;
        screenHeight = 320;
        renderer = new MenuScreen(screenWidth, 128);
        whiteImage = loadImage("/text/white.png");
        blackImage = loadImage("/text/black.png");
        boyShadow = loadImage("/p/n1.png");
        girlShadow = loadImage("/p/n2.png");
        cloudImages = new Image[2];
        cloudImages[0] = loadImage("/bg/cloud1.png");
        cloudImages[1] = loadImage("/bg/cloud2.png");
        balloonImage = loadImage("/bg/balloon.png");
        loadingImage = loadImage("/loading.png");
        // Sixteen gift pictures: falling items index them by giftIndex, and the item screen
        // reaches index 15, so exactly sixteen are needed.
        giftImages = new Image[16];
        for(int i =0;i<16;i++){
            giftImages[i] = loadImage("/gift/"+i+".png");
        }
        // One image per decimal digit, picked directly by number % 10 in drawNumber and
        // drawAlignedNumber.
        digitImages = new Image[10];
        for(int i =0;i<10;i++){
            digitImages[i] = loadImage("/panel/"+i+".png");
        }
        timeImage = loadImage("/btime.png");
        scoreLabelImages = new Image[4];
        for(int i =0;i<4;i++){
            scoreLabelImages[i] = loadImage("/imgtxt/"+i+".png");
        }
        levelOverImage = loadImage("/levelover.png");
        
        // All five players share one try: if any step throws, the players after it are never
        // created and stay null, which playSound and stopSound check for.
        try {
            introPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi"); 
            introPlayer.prefetch();
            introPlayer.realize();
            
            wrongPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/wrong_item.mid"), "audio/midi"); 
            wrongPlayer.prefetch();
            wrongPlayer.realize();
            
            correctPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/correct_item.mid"), "audio/midi"); 
            correctPlayer.prefetch();
            correctPlayer.realize();
            
            goodPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/good.mid"), "audio/midi");
            goodPlayer.prefetch();
            goodPlayer.realize();
            
            badPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/bad.mid"), "audio/midi");
            badPlayer.prefetch();
            badPlayer.realize();
            
        } catch (IOException ex) {
        } catch (MediaException ex) {
            
        }
        gameThread = new Thread(this);
        gameThread.start();
    }
    /**
     * Question chosen for the current bonus round, 0..7; it indexes answers and is passed to
     * renderer.loadQuestion.
     */
    int answerIndex;
    
    /**
     * Correct key, 1 to 3, for each of the eight bonus questions; checkAnswer compares
     * chosenAnswer with the entry at answerIndex.
     */
    int answers[] = {2,1,2,
                    3,2,2,
                    1,1
    };
    
    /**
     * Starts a player by code: 0 intro, 1 wrong, 2 correct, 3 goodPlayer, 4 badPlayer. It does
     * nothing when sound is off, for a null player or for an unknown code, and it drops
     * MediaException.
     */
    private void playSound(int param){
        try {
            if(soundOn){
                switch(param){
                    case 0:
                        if(introPlayer!=null)
                            introPlayer.start();
                        break;
                    case 1:
                        if(wrongPlayer!=null)
                            wrongPlayer.start();
                        break;
                    case 2:
                        if(correctPlayer!=null)
                            correctPlayer.start();
                        break;
                    case 3:
                        if(goodPlayer!=null)
                            goodPlayer.start();
                        break;
                    case 4:
                        if(badPlayer!=null)
                            badPlayer.start();
                        break;
                }
            }
        }catch (MediaException ex) {           
        }
    }
    
    /**
     * Stops only codes 0 to 2, and unlike playSound it ignores soundOn, so switching sound off can
     * still stop the intro music.
     */
    private void stopSound(int param){
        
        try {
            switch(param){   
            case 0: 
                if(introPlayer!=null)
                    introPlayer.stop();
                break;
            case 1:
                if(wrongPlayer!=null)
                    wrongPlayer.stop();
                break;
            case 2:
                if(correctPlayer!=null)
                    correctPlayer.stop();
                break;
            }
            
        } catch (MediaException ex) {}
    }
    
    /**
     * Resets positions, scores and animation, replaces the four slots with new items, swaps in
     * this level's art and banner, spawns the first item and shows the banner (state 8), which
     * waits for FIRE. scoreA and scoreB count one level only; the running sum is totalScore.
     */
    private void startLevel(int level){
        
        buildingOffset = 0;
        groundOffset = 0;
        cloudOffset = 0;
        timer = 0;
        scoreA = 0;
        scoreB = 0;
        jumpA = 0;
        jumpB = 0;
        jumpStepA = 0;
        jumpStepB = 0;
        animIndexA = 0;
        animIndexB = 0;
        animStateA = 0;
        animStateB = 0;
        items = new FallingItem[4];

        for(int i = 0 ; i<4;i++){ items[i] = new FallingItem(screenWidth, screenHeight); }
        // The old level's art is dropped before the banner and new backgrounds load, so the
        // previous set is not held while the next one loads.
        releaseLevelImages();
        levelImage = loadImage("/l"+(level+1)+".png");
        loadLevelImages(level);        
        spawnItem();
        screenState = 8;
    }
    
    /**
     * Drops every per-level image reference and asks the VM to collect; the images loaded once by
     * the constructor are left alone.
     */
    private void  releaseLevelImages(){
        boyImages = null;
        girlImages = null;
        panelImage = null;
        skyImage = null;
        singaporeImage = null;
        waterImage = null;
        roadImage = null;
        shadowImage = null;
        grassImage = null;
        buildingImages = null;
        hkImage = null;
        lampImage = null;
        taibeiImage = null;
        lamp2Image = null;
        sydneyImage = null;
        System.gc();
    }
    
    /**
     * Loads the seven boy and girl frames and the backgrounds drawScene reads for this level; each
     * case fills only the fields its scene uses, and a level outside 0..4 gets characters only.
     * Nothing is nulled here first, so startLevel calls releaseLevelImages before it.
     */
    private void loadLevelImages(int level){
        System.gc();
        boyImages = new Image[7];
        girlImages = new Image[7];
        for(int i=0;i < 7 ;i++){
            boyImages[i] = loadImage("/p/b"+(i+1)+".png");
            girlImages[i] = loadImage("/p/g"+(i+1)+".png");
        }
        switch(level){
            case 0:
                skyImage = loadImage("/bg/sky.png");
                singaporeImage = loadImage("/bg/singapore.png");
                waterImage = loadImage("/bg/water.png");
                roadImage = loadImage("/bg/road4.png");
                break;
            case 1:
                skyImage = loadImage("/bg/sky.png");
                shadowImage = loadImage("/bg/sh.png");
                grassImage = loadImage("/bg/grass.png");
                buildingImages = new Image[3];
                buildingImages[0] = loadImage("/bg/blg2.png");
                buildingImages[1] = loadImage("/bg/blg3.png");
                buildingImages[2] = loadImage("/bg/blg4.png");
                break;  
                //香港
            case 2:
                skyImage = loadImage("/bg/sky.png");
                hkImage = loadImage("/bg/hk.png");
                lampImage = loadImage("/bg/lamp.png");
                
                break;
            case 3:
                skyImage = loadImage("/bg/sky.png");
                taibeiImage = loadImage("/bg/taibei.png");
                grassImage = loadImage("/bg/grass.png");
                buildingImages = new Image[3];
                buildingImages[0] = loadImage("/bg/blg0.png");
                buildingImages[1] = loadImage("/bg/blg3.png");
                buildingImages[2] = loadImage("/bg/blg5.png");
                break;
            case 4:
                skyImage = loadImage("/bg/sky.png");
                grassImage = loadImage("/bg/grass.png");
                lamp2Image = loadImage("/bg/lamp2.png");
                sydneyImage = loadImage("/bg/sydney.png");
                break;
        }
    }


    /**
     * Adds this level's two scores to the running total and shows the scorecard; FIRE on both the
     * level-over and the game-over screens comes here.
     */
    private void finishRound()
    {
        totalScore += scoreA;
        totalScore += scoreB;
        screenState = 7;
    }

    /**
     * Screens by state: 0 intro bar, 1 logo, 2 main menu, 3 play or pause bar, 4 in-game menu, 5
     * item pages, 6 bonus question, 7 scorecard, 8 level banner over the scene, 9 and 12 scrolling
     * text, 10 top five, 11 and 13 prompts, 14 game over, 15 global scores, 16 level over.
     * renderer.GX is set first so the MenuScreen calls below draw on this frame's Graphics.
     */
    public final void paint(Graphics graphics)
    {
        renderer.GX = graphics;
        switch(screenState)
        {
        case 0:
            drawIntro(graphics);
            return;

        case 1:
            drawLogo(graphics);
            return;

        case 2:
            drawPlayMenu(graphics);
            return;

        case 3:
            // While paused, updateState skips tickGame and drawScene is not called, so the timer
            // and the scroll offsets both hold still and only the PAUSE bar is painted.
            if(!paused) {
                drawPlaying(graphics);
                return;
            }
            drawProgressBar(graphics, screenWidth / 2, 60, 120);
            renderer.fontImage = whiteImage;
            renderer.drawText("PAUSE", screenWidth / 2, 62);
            return;

        case 4:
            drawPlayMenu(graphics);
            return;

        case 5:
            drawSelectMenu(graphics);
            return;

        case 6:
            drawResultMenu(graphics);
            return;

        case 7:
            drawScorecard(graphics);
            return;

        case 8:
            // tickGame only runs in state 3, so the banner advances the idle animation from paint;
            // the scene behind it still scrolls because drawScene moves the offsets.
            drawPlaying(graphics);
            graphics.drawImage(levelImage, screenWidth / 2, 68, 3);
            animateCharacters();
            return;

        case 9:
            drawBackground(graphics);
            renderer.fontImage = blackImage;
            graphics.setColor(0);
            renderer.drawItems(12, 12, 8);
            return;

        case 10:
            drawTop5(graphics);
            return;

        case 11:
            drawBackground(graphics);
            renderer.fontImage = blackImage;
            renderer.drawContinueBackPrompt();
            return;

        case 12:
            drawBackground(graphics);
            renderer.fontImage = blackImage;
            graphics.setColor(0);
            renderer.drawItems(12, 12, 8);
            return;

        case 13:
            drawBackground(graphics);
            renderer.fontImage = blackImage;
            renderer.drawYesNoPrompt();
            return;

        case 14:
            drawGameOver(graphics);
            return;
        case 15:
            drawGlobalScores(graphics, midlet.controller.globalScores);
            return;

        case 16:
            drawLevelOver(graphics);
            return;
        }
    }

    public final void keyPressed(int i)
    {
        // Routes each key by screenState; a state without a case, such as 0 during the intro bar,
        // ignores keys.
        switch(screenState)
        {
        case 1:
            handleIntroKey(i);
            return;
        case 2:
            handleMenuKey(i);
            return;
        case 3:
            handlePlayKey(i);
            return;
        case 4:
            handleMenuKey(i);
            return;
        case 5:
            // FIRE turns the pages 0 to 1 to 2 to 3; the press on page 3 starts the level
            // openSelect set, which is 0.
            if(getGameAction(i) == FIRE)
            {
                switch(menuCursor)
                {
                case 0:
                case 1:
                case 2:
                    menuCursor++;
                    return;

                case 3:
                    startLevel(level);
                    return;
                }
                return;
            }
            break;
        case 6:
            handleQuizKey(i);
            return;
        case 7:
            handleScorecardKey(i);
            return;
        case 8:
            // FIRE on the banner begins play and drops the banner image, which startLevel reloads
            // for the next level.
            if(getGameAction(i) == FIRE)
            {
                screenState = 3;
                levelImage = null;
                return;
            }
            break;
        case 9:
        case 12:
            switch(getGameAction(i))
            {
            case UP:
                renderer.scrollItemsUp();
                return;
            case FIRE:
                backToMenu();
                return;
            case DOWN:
                renderer.scrollItemsDown();
                return;
            default:
                return;
            }
        case 10:
        case 15:
            if(getGameAction(i) == FIRE)
            {
                backToMenu();
                return;
            }
            break;
        case 11:
            handleGlobalScorecardKey(i);
            return;
        case 13:
            handleSubmitKey(i);
            return;
        case 14:
            if(getGameAction(i) == FIRE)
                finishRound();
            return;
        case 16:
            handleLevelOverKey(i);
            return;
        }
    }

    /**
     * repaint only queues a paint on the display thread; updateState then advances play on this
     * thread. The 80 ms sleep sets the tick rate, so 1000 ticks of play take at least 80 s.
     * Exceptions from sleep are ignored and the loop has no exit.
     */
    public final void run()
    {
        do
        {
            repaint();
            updateState();
            try
            {
                Thread.sleep(80L);
            }
            catch(Exception ex) { }
        } while(true);
    }

    private void updateState()
    {
        // Only play (state 3) advances anything on this thread; every other screen is driven by
        // paint and key events.
        switch(screenState)
        {
        case 3:
            if(!paused)
                tickGame();
            break;
        }
    }

    private void tickGame()
    {
        // Once timer reaches 1000, timeUp switches screens and nothing else moves. Otherwise the
        // timer counts up, items fall and are caught, and then jumps and idle frames advance.
        if(timer >= 1000)
        {
            timeUp();
            return;
        } else
        {
            timer++;
            updateFalling();
            animateCharacters();
            return;
        }
    }

    /**
     * Drops every slot by 2 + level*2 units (2 at level 0, 10 at level 4), lets the boy and then
     * the girl try each active gift, and clamps both scores at 0. The spawn gap shrinks the same
     * way: a new item is tried after 30 - level*5 ticks, which is 30 at level 0 and 10 at level 4.
     */
    private void updateFalling()
    {
        int deltaA, deltaB, giftWidth;
        loadProgress++;
        for(int index = 0; index < 4; index++)
        {
            // fall is called on empty slots too; only the catch tests need an active gift.
            items[index].fall(2 + level * 2);
            if(items[index].giftIndex != -1)
            {
                // The catch result is added to the score as-is; only 100 and -50 trigger a sound,
                // any other value is added silently. The width is read before the boy's catch can
                // free the slot.
                giftWidth = giftImages[items[index].giftIndex].getWidth();
                switch(deltaA = items[index].catchByA(jumpA, giftWidth))
                {
                    default:
                        break;
                    case 100:
                        playSound(3);
                        break;
                    case -50:
                        playSound(4);
                        break;
                }
                scoreA += deltaA;
                switch(deltaB = items[index].catchByB(jumpB, giftWidth))
                {
                    default:
                        break;
                    case 100:
                        playSound(3);
                        break;
                    case -50:
                        playSound(4);
                        break;
                }
                scoreB += deltaB;
                // Clamped after both catches so a penalty cannot leave a score below zero;
                // drawNumber picks digit images by number % 10 and needs a value of zero or more.
                if(scoreA < 0)
                    scoreA = 0;
                if(scoreB < 0)
                    scoreB = 0;
            }
        }

        if(loadProgress >= 30 - level * 5)
            spawnItem();
    }

    /**
     * Fills the next slot only if it is empty. If the slot is still busy, nothing happens and
     * loadProgress is not reset, so the next tick tries the same slot again. The first argument,
     * random.nextInt() % 20, lies anywhere from -19 to 19; the second lies in 0..11.
     */
    private void spawnItem()
    {
        if(items[nextSlot].giftIndex == -1)
        {
            loadProgress = 0;
            items[nextSlot].spawn(random.nextInt() % 20, Math.abs(random.nextInt() % 12));
            // 3 wraps to 0, so the four slots are used in turn.
            nextSlot = nextSlot != 3 ? nextSlot + 1 : 0;
        }
    }

    /**
     * Advances both characters one step. Idle: the blink flag flips on each call and the frame
     * moves on every second call, cycling 0..5. Jumping from step 13, the height runs 13, 25, 36
     * and so on up to 91 after 13 ticks, holds for one tick, and falls back to exactly 0 after 27
     * ticks, which returns to idle on frame 0.
     */
    private void animateCharacters()
    {
        switch(animStateA)
        {
        case 0:
            blinkA = !blinkA;
            if(blinkA)
               animIndexA = ++animIndexA%6;
            break;

        case 1:
            jumpA += jumpStepA;
            jumpStepA--;
            // Testing <= rather than == ends the jump even if a different starting step carried
            // the height below zero.
            if(jumpA <= 0)
            {
                animStateA = 0;
                animIndexA = 0;
            }
            break;
        }
        switch(animStateB)
        {
        case 0:
            blinkB = !blinkB;
            if(blinkB) {
                animIndexB = ++animIndexB%6;
            }
            break;

        case 1:
            jumpB += jumpStepB;
            jumpStepB--;
            if(jumpB <= 0)
            {
                animStateB = 0;
                animIndexB = 0;
            }
            break;
        }
    }

    /**
     * Starts the boy's jump with an upward step of 13; ignored while he is already in the air.
     */
    private void startBounceA()
    {
        if(animStateA == 0)
        {
            animStateA = 1;
            // Frame 6 is the jump frame; drawCharacters skips the ground shadow whenever the index
            // is 6, so the 7-image boy and girl arrays must keep that slot.
            animIndexA = 6;
            jumpStepA = 13;
        }
    }

    /**
     * Same as startBounceA for the girl, who jumps on key 2.
     */
    private void startBounceB()
    {
        if(animStateB == 0)
        {
            animStateB = 1;
            animIndexB = 6;
            jumpStepB = 13;
        }
    }

    /**
     * Called when the canvas leaves the screen; only play is paused, so the timer stops, and other
     * screens are unaffected.
     */
    protected final void hideNotify()
    {
        if(screenState == 3) {
            paused = true;
        }
    }

    /**
     * Play keys: # or raw code -7 toggles pause, * or -6 opens the in-game menu (state 4), 1 makes
     * the boy jump and 2 the girl. Every key except the pause toggle is ignored while paused, so
     * unpausing is the only way out of that state.
     */
    private void handlePlayKey(int i)
    {
        switch(i)
        {
        case -7: 
        case KEY_POUND:
            paused = !paused;
            break;
        case -6: 
        case KEY_STAR:
            if(!paused) {
                // Loads the in-game menu entries that handleMenuKey moves through and confirmMenu
                // acts on via menuSelection.
                renderer.loadScreen(1);
                screenState = 4;
            }
            break;
        case KEY_NUM1:
            if(!paused) {
                startBounceA();
            }
            break;
        case KEY_NUM2:
            if(!paused) {
                startBounceB();
            }
            break;
        }
    }

    /**
     * State 11 prompt: # or -7 returns to the main menu, and * or -6 passes action 0 to the
     * MIDlet's controller.
     */
    private void handleGlobalScorecardKey(int i)
    {
        switch(i)
        {
        case -7:
        case KEY_POUND:
            backToMenu();
            return;
        case -6:
        case KEY_STAR:
            midlet.controller.performAction(0);
            return;
        }
    }

    /**
     * End-of-game prompt (state 13): # or -7 passes action 3 and * or -6 passes action 2 to the
     * controller; other keys do nothing.
     */
    private void handleSubmitKey(int i)
    {
        switch(i)
        {
        default:
            return;
        case -7:
        case KEY_POUND:
            midlet.controller.performAction(3);
            return;
        case -6:
        case KEY_STAR:
            midlet.controller.performAction(2);
            break;
        }
    }

    /**
     * FIRE on the logo frees its image and opens the main menu on renderer page 0.
     */
    private void handleIntroKey(int i)
    {
        if(getGameAction(i) == FIRE)
        {
            introImage = null;
            screenState = 2;
            renderer.loadScreen(0);
        }
    }

    /**
     * Sound codes for playSound and stopSound; codes 3 and 4 have no constant and are passed as
     * literals.
     */
    private static final int SOUND_INTRO = 0;
    private static final int SOUND_WRONG = 1;
    private static final int SOUND_RIGHT = 2;

    /**
     * Shared by the main menu (2) and the in-game menu (4): UP and DOWN move the renderer's
     * selection, and FIRE goes to the handler for the current state.
     */
    private void handleMenuKey(int i)
    {
    	
        switch(getGameAction(i))
        {
        case UP:
            renderer.selectPrevious();
            return;

        case FIRE:
            if(screenState == 2)
                confirmChoice();
            else
            if(screenState == 4)
                confirmMenu();
            return;
        case DOWN:
        	renderer.selectNext();
            return;
        default:
            return;

        }
    }

    private void resetScore()
    {
        totalScore = 0;
        level = 0;
    }

    /**
     * Opens the item pages on page 0 and clears the level and total, so both starting from the
     * main menu and restarting in game begin a whole new game at level 0.
     */
    private void openSelect()
    {
        renderer.loadScreen(6);
        screenState = 5;
        menuCursor = 0;
        resetScore();
    }

    /**
     * Main menu rows: 0 new game (intro music stops), 1 scrolling text screen 9, 2 sound toggle, 3
     * top five, 4 prompt screen 11, 5 scrolling text screen 12, 6 quit. Each new screen state is
     * paired with the renderer page loaded just before it.
     */
    private void confirmChoice()
    {
        switch(renderer.menuSelection)
        {
        case 0:
        	stopSound(SOUND_INTRO);
            openSelect();
            
            return;

        case 1:
            renderer.loadScreen(2);
            screenState = 9;
            return;

        case 2:
            // The flag is set before playSound runs, because playSound plays nothing while soundOn
            // is false.
            soundOn = !soundOn;
            renderer.setSoundLabel(soundOn);
            if(soundOn)
            	playSound(SOUND_INTRO);
            else
            	stopSound(SOUND_INTRO);
            	
            return;
        case 3:
            screenState = 10;
            return;
        case 4:
            renderer.loadScreen(3);
            screenState = 11;
            return;
        case 5:
            renderer.loadScreen(4);
            screenState = 12;
            return;
        case 6:
        	midlet.quit();
        	break;
        default:
        	break;
        }
    }

    /**
     * In-game menu rows: 0 resumes, 1 restarts through the item pages, 2 returns to the main menu
     * and 3 quits. Resuming reloads the current level's art before going back to state 3.
     */
    private void confirmMenu()
    {
        switch(renderer.menuSelection)
        {
        case 0:
            loadLevelImages(level);
            screenState = 3;
            return;

        case 1:
            openSelect();
            break;

        case 2:
            backToMenu();
            return;
        case 3:
        	midlet.quit();
        	break;

        default:
            break;
        }
    }

    /**
     * Loads the main menu page and sets its sound label to match soundOn.
     */
    private void backToMenu()
    {
        renderer.loadScreen(0);
        renderer.setSoundLabel(soundOn);
        screenState = 2;
    }

    /**
     * Bonus-question keys: in phase 0, keys 1 to 3 answer (KEY_NUM1 - KEY_NUM0 = 1, and so on) and
     * other keys are ignored; in phase 1 UP and DOWN scroll the text and FIRE moves on; in phase 2
     * FIRE moves on.
     */
    private void handleQuizKey(int i)
    {
        switch(inputState)
        {
        case 0:
            switch(i)
            {
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
                chosenAnswer = i - KEY_NUM0;
                checkAnswer();
                return;
            }
            break;
        case 1:
            switch(getGameAction(i))
            {
            case UP:
                renderer.scrollLinesUp();
                return;

            case FIRE:
                nextQuestion();
                return;

            case DOWN:
                renderer.scrollLinesDown();
                return;
            }
            return;
        case 2:
            if(getGameAction(i) == FIRE)
                nextQuestion();
            return;
        }
    }

    /**
     * A match adds 500 straight to totalScore and goes to phase 2; any other key goes to phase 1.
     * Either way the next FIRE calls nextQuestion, so a wrong answer still moves on to the next
     * level.
     */
    private void checkAnswer()
    {
        if(chosenAnswer==answers[answerIndex])
        {
            inputState = 2;
            totalScore += 500;
            playSound(SOUND_RIGHT);
        } else
        {
            inputState = 1;
            playSound(SOUND_WRONG);
        }
    }

    /**
     * After levels 0 to 3 the next level starts; after level 4 the game ends.
     */
    private void nextQuestion()
    {
        if(level < 4)
        {
            level++;
            startLevel(level);
        } else
        {
            endGame();
        }
    }

    /**
     * Shows the end-of-game prompt (state 13) on renderer page 5; its keys reach the controller
     * through handleSubmitKey.
     */
    private void endGame()
    {
        renderer.loadScreen(5);
        screenState = 13;
    }

    private void timeUp()
    {
        // The last level ends on the game over screen, earlier ones on level over.
        screenState = level < 4 ? 16 : 14;
    }

    /**
     * FIRE on the scorecard: a level sum under 1000 ends the game. For example, 600 + 350 = 950
     * ends it, while 600 + 400 = 1000 earns the question.
     */
    private void handleScorecardKey(int i)
    {
        if(getGameAction(i) == FIRE)
            if(scoreA + scoreB < 1000)
                endGame();
            else
            {
                // The round earns a bonus question; nextQuestion follows its answer.
                answerIndex = Math.abs(random.nextInt() % 8);
                inputState = 0;
                renderer.loadQuestion(answerIndex);
                screenState = 6;
            }
    }

    private void handleLevelOverKey(int i)
    {
        if(getGameAction(i) == FIRE) {
            finishRound();
        }
    }

    /**
     * Draws play back to front: scene, items, both characters, the score panel, then the timer at
     * y 128; drawScene also advances the scroll offsets on each call.
     */
    private void drawPlaying(Graphics graphics)
    {
        drawScene(graphics, level);
        drawFalling(graphics);
        drawCharacters(graphics, animIndexA, jumpA, animIndexB, jumpB);
        drawPanel(graphics, scoreA, scoreB);
        drawTimer(graphics, timer, 128);
    }

    /**
     * Draws the bar at loadProgress pixels wide and then adds 5, so the 100-pixel frame fills in
     * 20 paints. At 100 it frees the loading image, loads the logo, switches to state 1 and starts
     * the intro music.
     */
    private void drawIntro(Graphics graphics)
    {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(loadingImage, 64, 54, 3);
        graphics.setColor(0xff0000);
        graphics.fillRect(14, 108, loadProgress, 8);
        graphics.setColor(0);
        graphics.drawRect(14, 108, 100, 8);
        loadProgress += 5;
        if(loadProgress >= 100)
        {
            loadingImage = null;
            introImage = loadImage("/intro.png");
            screenState = 1;
            playSound(SOUND_INTRO);
        }
    }

    private void drawLogo(Graphics graphics)
    {
        graphics.drawImage(introImage, 0, 0, 20);
    }

    /**
     * The main and in-game menus share this drawing: a red bar behind each renderer entry, 16
     * pixels apart from y 6, then the entries drawn with both font images.
     */
    private void drawPlayMenu(Graphics graphics)
    {
        drawBackground(graphics);

        for(int i = 0; i < renderer.items.length; i++)
            drawProgressBar(graphics, 64, 6 + i * 16, 120);

        renderer.drawHighlightedItems(9, 16, whiteImage, blackImage);
    }

    /**
     * Each page shows three gifts on the left, giftImages[3*page] to [3*page + 2] (page 2 gives 6,
     * 7, 8), and image 12 on the right for pages 0 and 1 or 13 for pages 2 and 3. Pages 0 and 2
     * add a fourth row at y 104, with image 14 or 15 on the left.
     */
    private void drawSelectMenu(Graphics graphics)
    {
        drawBackground(graphics);
        for(int i = 0; i < 3; i++)
        {
            graphics.drawImage(giftImages[i + 3 * menuCursor], 20, 40 + i * 26 - 6 - 8, 3);
            graphics.drawImage(giftImages[12 + menuCursor / 2], screenWidth - 20, 41 + i * 26 - 6 - 8, 3);
        }

        switch(menuCursor)
        {
        default:
            break;

        case 0:
            graphics.drawImage(giftImages[14], 20, 104, 3);
            graphics.drawImage(giftImages[12], screenWidth - 20, 105, 3);
            break;

        case 2:
            graphics.drawImage(giftImages[15], 20, 104, 3);
            graphics.drawImage(giftImages[13], screenWidth - 20, 105, 3);
            break;
        }
        renderer.fontImage = blackImage;
        renderer.drawItemPage(menuCursor);
    }

    /**
     * Draws three answer rows, each a small box and a wide box, 14 pixels apart from y 45, then
     * the question; phase 1 adds the scrollable text and phase 2 the correct message.
     */
    private void drawResultMenu(Graphics graphics)
    {
        drawBackground(graphics);
        for(int i = 0; i < 3; i++)
        {
            graphics.setColor(0x9fe0);
            graphics.fillRect(10, 105 + i * 14 - 60, 20, 12);
            graphics.setColor(0xffffff);
            graphics.drawRect(10, 105 + i * 14 - 60, 20, 12);
            graphics.setColor(0x9fe0);
            graphics.fillRect(40, 105 + i * 14 - 60, 80, 12);
            graphics.setColor(0xffffff);
            graphics.drawRect(40, 105 + i * 14 - 60, 80, 12);
        }

        renderer.fontImage = blackImage;
        renderer.drawBonusQuestion();
        switch(inputState)
        {
        case 0:
            break;

        case 1:
            renderer.drawLines();
            return;

        case 2:
            renderer.drawCorrectMessage();
            break;
        }
    }

    /**
     * The boy's and girl's level scores go at x 66 on rows 61 and 77, and the running total is
     * centred below them at y 112.
     */
    private void drawScorecard(Graphics graphics)
    {
        drawBackground(graphics);
        drawProgressBar(graphics, screenWidth / 2, 12, 120);
        renderer.fontImage = whiteImage;
        renderer.drawText("SCORECARD", screenWidth / 2, 16);
        graphics.drawImage(scoreLabelImages[0], 64, 40, 17);
        graphics.drawImage(scoreLabelImages[2], 35, 60, 20);
        graphics.drawImage(scoreLabelImages[3], 28, 76, 20);
        graphics.drawImage(scoreLabelImages[1], 20, 98, 20);
        graphics.setColor(0xff0000);
        drawNumber(graphics, scoreA, 66, 61);
        drawNumber(graphics, scoreB, 66, 77);
        drawAlignedNumber(graphics, totalScore, screenWidth/2, 112, Graphics.HCENTER);
    }

    /**
     * Lists the controller's five best names and scores in two columns, 16 pixels apart from y 40;
     * both controller arrays must hold at least five entries.
     */
    private void drawTop5(Graphics graphics)
    {
        drawBackground(graphics);
        renderer.fontImage = blackImage;
        for(int i = 0; i < 5; i++)
            renderer.drawText(midlet.controller.topScores[i] + "", 98, 40 + 16 * i);

        for(int i = 0; i < 5; i++)
            renderer.drawText(midlet.controller.topNames[i] + "", 34, 40 + 16 * i);

        renderer.drawText("Name", 34, 25);
        renderer.drawText("Score", 98, 25);
        renderer.drawText("TOP 5", screenWidth / 2, 10);
    }

    /**
     * Draws up to ten names, 10 pixels apart from y 26, skipping null entries and any index past
     * the end of a shorter array.
     */
    private void drawGlobalScores(Graphics graphics, String names[])
    {
        drawBackground(graphics);
        renderer.fontImage = blackImage;
        renderer.drawText("GLOBAL SCORECARD", screenWidth / 2, 4);
        for(int i = 0; i < 10; i++)
            if(i < names.length && names[i] != null)
                renderer.drawText(names[i], screenWidth / 2, 26 + i * 10);

    }

    /**
     * Each cloud is drawn twice, one screen width apart, so a scroll of 0..127 never leaves a gap.
     * The balloon ignores scroll and moves with the timer: x = 10 + timer*128/1000, so timer 500
     * gives 74.
     */
    private void drawBackdrop(Graphics graphics, int scroll)
    {
        graphics.drawImage(cloudImages[0], 0 - scroll, 15, 20);
        graphics.drawImage(cloudImages[0], 0 - scroll + screenWidth, 15, 20);
        graphics.drawImage(cloudImages[1], 92 - scroll, 20, 20);
        graphics.drawImage(cloudImages[1], 92 - scroll + screenWidth, 20, 20);
        graphics.drawImage(balloonImage, 10 + (timer * 128) / 1000, 30, 20);
    }

    /**
     * Tiles the sky every 10 pixels, draws two ground strips, this scene's art and the clouds,
     * then moves the scroll offsets. Because the offsets change here, scrolling follows the paint
     * rate rather than play ticks.
     */
    private void drawScene(Graphics graphics, int scene)
    {
        for(int x = 0; x < 176; x += 10)
            graphics.drawImage(skyImage, x, 10, 20);

        drawGround(graphics, -groundOffset + 128);
        drawGround(graphics, -groundOffset);
        switch(scene)
        {
        case 0:
            graphics.drawImage(singaporeImage, 0, 19, 20);
            // groundOffset/2 % 2 is 0 or 1, so the water shifts by one pixel on both axes as the
            // ground scrolls.
            graphics.drawImage(waterImage, 66 + groundOffset / 2 % 2, 57 + groundOffset / 2 % 2, 20);
            graphics.drawImage(roadImage, -groundOffset + 128, 61, 20);
            graphics.drawImage(roadImage, -groundOffset + 128 + 64, 61, 20);
            graphics.drawImage(roadImage, -groundOffset + 64, 61, 20);
            graphics.drawImage(roadImage, -groundOffset, 61, 20);
            drawBackdrop(graphics, cloudOffset);
            break;

        case 1:
            graphics.drawImage(shadowImage, 0, 18, 20);
            graphics.drawImage(buildingImages[0], 0 - buildingOffset, 110, 36);
            graphics.drawImage(buildingImages[0], 0 + screenWidth - buildingOffset, 110, 36);
            graphics.drawImage(buildingImages[1], 30 - buildingOffset, 110, 36);
            graphics.drawImage(buildingImages[1], 30 + screenWidth - buildingOffset, 110, 36);
            graphics.drawImage(buildingImages[2], 80 - buildingOffset, 110, 36);
            graphics.drawImage(buildingImages[2], 80 + screenWidth - buildingOffset, 110, 36);
            graphics.drawImage(grassImage, -groundOffset + screenWidth, 103, 20);
            graphics.drawImage(grassImage, -groundOffset, 103, 20);
            drawBackdrop(graphics, cloudOffset);
            buildingOffset++;
            buildingOffset %= 128;
            break;

        case 2:
            graphics.drawImage(hkImage, 0, 10, 20);
            graphics.drawImage(lampImage, -groundOffset + 128, 63, 20);
            graphics.drawImage(lampImage, -groundOffset, 63, 20);
            drawBackdrop(graphics, cloudOffset);
            break;

        case 3:
            graphics.drawImage(taibeiImage, 0, 16, 20);
            graphics.drawImage(buildingImages[0], 0 - buildingOffset, 110, 36);
            graphics.drawImage(buildingImages[0], 128 - buildingOffset, 110, 36);
            graphics.drawImage(buildingImages[1], 40 - buildingOffset, 110, 36);
            graphics.drawImage(buildingImages[1], 168 - buildingOffset, 110, 36);
            graphics.drawImage(buildingImages[2], 80 - buildingOffset, 110, 36);
            graphics.drawImage(buildingImages[2], 208 - buildingOffset, 110, 36);
            graphics.drawImage(grassImage, -groundOffset + 128, 100, 20);
            graphics.drawImage(grassImage, -groundOffset, 100, 20);
            drawBackdrop(graphics, cloudOffset);
            buildingOffset++;
            buildingOffset %= 128;
            break;

        case 4:
            graphics.drawImage(sydneyImage, 0, 46, 20);
            graphics.drawImage(lamp2Image, -groundOffset + 128, 54, 20);
            graphics.drawImage(lamp2Image, -groundOffset + 128 + 64, 54, 20);
            graphics.drawImage(lamp2Image, -groundOffset + 64, 54, 20);
            graphics.drawImage(lamp2Image, -groundOffset, 54, 20);
            drawBackdrop(graphics, cloudOffset);
            break;
        }
        // The ground moves 2 + level pixels per paint; the modulo keeps it in 0..127, so the strip
        // drawn at +128 always covers the gap.
        groundOffset += 2 + level;
        groundOffset %= 128;
        cloudOffset++;
        cloudOffset %= 128;
    }

    private void drawLevelOver(Graphics graphics)
    {
        graphics.drawImage(levelOverImage, 0, 0, 20);
    }

    /**
     * Fills a 128 by 58 grey strip from y 110, with four 20-pixel white dashes every 32 pixels at
     * y 120; drawScene draws it at two positions 128 apart.
     */
    private static void drawGround(Graphics graphics, int scroll)
    {
        graphics.setColor(0x666666);
        graphics.fillRect(scroll, 110, 128, 58);
        graphics.setColor(0xffffff);
        for(int i = 0; i < 4; i++)
            graphics.fillRect(scroll + i * 32, 120, 20, 2);

    }

    /**
     * Places the boy at x 10 and the girl at x 50 by their bottom-left corners. Height maps
     * through (320 - jump - 25)*208/320 - 64: standing gives 295*208/320 - 64 = 127, and the jump
     * peak of 91 gives 132 - 64 = 68. Shadows sit at row 72, centred under each figure, and are
     * left out on the airborne frame 6.
     */
    private void drawCharacters(Graphics graphics, int indexA, int jumpA, int indexB, int jumpB)
    {
        if(indexA != 6)
            graphics.drawImage(boyShadow, boyImages[indexA].getWidth()/2 + 10, (screenHeight - 110) * 208 / 320 - 64, 17);
        if(indexB != 6)
            graphics.drawImage(girlShadow, girlImages[indexB].getWidth()/2 + 50, (screenHeight - 110) * 208 / 320 - 64, 17);
        graphics.drawImage(boyImages[indexA], 10, (screenHeight - jumpA - 25) * 208 / 320 - 64, 36);
        graphics.drawImage(girlImages[indexB], 50, (screenHeight - jumpB - 25) * 208 / 320 - 64, 36);
    }

    private void drawFalling(Graphics graphics)
    {
        for(int i = 0; i < 4; i++)
            drawItem(graphics, items[i]);

    }

    /**
     * Skips empty slots and draws the gift by its bottom-left corner, with y mapped by *208/320 -
     * 64, so y 320 lands on row 144.
     */
    private void drawItem(Graphics graphics, FallingItem item)
    {
        if(item.giftIndex != -1)
            graphics.drawImage(giftImages[item.giftIndex], item.x, item.y * 208 / 320 - 64, 36);
    }

    /**
     * The panel is loaded on the first call and only drawn from the next call on, so the first
     * play frame shows the scores without it.
     */
    private void drawPanel(Graphics graphics, int scoreA, int scoreB)
    {
        if(panelImage != null)
            graphics.drawImage(panelImage, 0, 0, 20);
        else
            panelImage = loadImage("/panel/panel.png");
        renderer.fontImage = whiteImage;
        renderer.drawText(scoreA + "", 36, 1);
        renderer.drawText(scoreB + "", 100, 1);
    }

    /**
     * Shows time left as 80 - timer*80/1000, about seconds at 80 ms per tick: timer 0 gives 80,
     * 500 gives 40, 999 gives 1. Only two digits are drawn, ones at x 118 and tens at x 111.
     */
    private void drawTimer(Graphics graphics, int timeLeft, int y)
    {
        int displayTime = 80 - (timeLeft * 80) / 1000;
        graphics.drawImage(timeImage, screenWidth, y, 40);
        renderer.fontImage = whiteImage;
        renderer.drawText(displayTime % 10 + "", screenWidth - 10, y - 9);
        renderer.drawText((displayTime / 10) % 10 + "", screenWidth - 17, y - 9);
    }

    /**
     * Draws digits right to left in 8-pixel cells starting at x, so 345 at x 66 puts 3 at 66, 4 at
     * 74 and 5 at 82. The counting loop divides at most ten times, enough for any int; number must
     * be zero or more because each image is picked by number % 10.
     */
    private void drawNumber(Graphics graphics, int number, int x, int y)
    {
        int value = number;
        int digits = 1;
        for(int i = 0; i < 10; i++)
            if(value / 10 != 0)
            {
                digits++;
                value /= 10;
            }

        for(int i = 0; i < digits; i++)
        {
            graphics.drawImage(digitImages[number % 10], (x + digits * 8) - 8 * i - 8, y, 20);
            number /= 10;
        }
    }

    /**
     * Counts digits like drawNumber, shifts x for the anchor, then draws in 8-pixel cells; a total
     * of 1500 centred on 64 starts at 48 and ends at 80. Any other anchor leaves x as the left
     * edge.
     */
    private void drawAlignedNumber(Graphics graphics, int number, int x, int y, int align)
    {
        int digits = 1;
        int temp = number;
        for(int i = 0; i < 10; i++)
            if((temp /= 10) != 0)
                digits++;

        switch(align)
        {
        case Graphics.HCENTER:
            // HCENTER shifts left by half the width (4 per digit) to centre the number on x; RIGHT
            // shifts by the full width so it ends at x.
            x -= 4 * digits;
            break;

        case Graphics.RIGHT:
            x -= 8 * digits;
            break;

        }
        for(int i = 0; i < digits; i++)
        {
            graphics.drawImage(digitImages[number % 10], (x + digits * 8) - 8 * i - 8, y, 20);
            number /= 10;
        }
    }

    /**
     * Fills a red box width wide and 14 high, centred on x with its top at y, and outlines it in
     * black; used for titles, menu rows and the pause label.
     */
    private static void drawProgressBar(Graphics graphics, int x, int y, int width)
    {
        graphics.setColor(0xee0048);
        graphics.fillRect(x - width / 2, y, width, 14);
        graphics.setColor(0);
        graphics.drawRect(x - width / 2, y, width, 14);
    }

    /**
     * Clears to white and draws the menu picture, which is loaded on the first call and appears
     * from the next paint on.
     */
    private void drawBackground(Graphics graphics)
    {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if(menuImage != null)
            graphics.drawImage(menuImage, 0, 0, 20);
        else
            menuImage = loadImage("/menu.png");
    }

    /**
     * The first call frees the level art and loads the game-over image; from the next paint on it
     * is drawn centred at (64, 64).
     */
    private void drawGameOver(Graphics graphics)
    {
        if(gameOverImage != null)
            graphics.drawImage(gameOverImage, screenWidth / 2, 64, 3);
        else {
            releaseLevelImages();
            gameOverImage = loadImage("/go.png");
        }
    }

    /**
     * Returns null and prints the path when the resource cannot be read; callers store the null as
     * it is.
     */
    private static Image loadImage(String name)
    {
        try
        {
            return Image.createImage(name);
        }
        catch(IOException ex)
        {
            System.out.println(name);
            return null;
        }
    }

}
