/*
 * Runs an endless side-scrolling runner on a MIDP game canvas. A lion sprite runs over a recycled
 * strip of ground tiles and jumps with the fire key. Coins and diamonds it collects fill a power
 * meter, and obstacles, hazards or water tiles end the run. Each frame goes through drawGame,
 * which steps the jump and fall, calls checkCollisions, spawns birds and hazards on timeoutCounter
 * values, runs the power-up, scrolls everything through movePlatforms and moveItems, and then lets
 * drawScene paint. movePlatforms draws a random pattern number that sets both how many recycled
 * tiles turn to water and which place methods lay out raised platforms, obstacles and coins. The
 * score is the frame counter, and the best score lives as one record in the "BestScore" store,
 * rewritten by saveBestScore on every death.
 */
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Fields not declared here (level, menuIndex, bestScore, frameCounter, timeoutCounter, gameOver,
 * soundStarted, texts, bufferGraphics, backBuffer, timer) come from BaseGameCanvas and hold the
 * shared score, text and drawing state. drawGame relies on speeds, the ground line and start
 * positions that only resetRun sets, so a run starts with resetRun.
 */
public final class LionRunCanvas extends BaseGameCanvas {

    private GameMidlet midlet;
    private Image bgStaticImage;
    private Image bgMoveImage;
    private Image lionRunImage;
    private Image lionJumpImage;
    private Image lionFallImage;
    private Image lionDyingImage;
    private Image platformImage;
    private Image upPlatformImage;
    private Image waterImage;
    private Image coinImage;
    private Image diamondImage;
    private Image barImage; // power meter frame
    private Image waterAnimImage;
    private Image lionPowerupImage;
    private Image cactusImage;
    private Image treeImage;
    private Image logImage;
    private Image logImage2;
    private Image popImage;
    private Image asImage;
    private Image flashImage;
    private Image bird1Image;
    private Image bird2Image;
    private Sprite bgStaticSprite;
    private Sprite bgSprite1, bgSprite2;
    private Sprite lionSprite;
    private Sprite barSprite;
    private Sprite waterAnimSprite;
    private Sprite flashSprite;
    private Sprite bird1Sprite, bird2Sprite;
    /**
     * Ground strip of tileCount tiles laid end to end. Each tile is recycled to the right when it
     * leaves the screen and switched between the ground and water images, which checkCollisions
     * tells apart by frame height.
     */
    private Sprite[] platformSprites;
    private Sprite[] upPlatformSprites;
    private Sprite[] coinSprites;
    private Sprite[] obstacleSprites;
    private Sprite[] hazardSprites; // as and logs
    private Sprite[] diamondSprites;
    /**
     * patternReady is raised by movePlatforms when a pattern number has been drawn. patternActive
     * marks that the layout for that pattern has been placed, so each pattern is laid out once.
     */
    private boolean patternReady = false;
    private boolean patternActive = false;
    private boolean jumping = false; //up
    private boolean falling = false; //down
    /**
     * Set when a jump starts and cleared on landing. While it is set a second fire press cannot
     * start another jump, and checkCollisions uses it to switch to the fall image once rising
     * stops.
     */
    private boolean jumpPressed = false;
    private boolean powerRequested = false;
    private boolean blinking = false;
    private boolean onPlatform = false;
    private boolean showBonusText = false;
    private boolean bonusShown = false;
    private boolean highScorePopup = false;
    /**
     * 0 means the fall image has not yet been applied for this jump. drawGame sets it to 1 after
     * switching, and handleGameKey resets it to 0 at the next jump.
     */
    private int fallFrameState = 0;
    private Random rng;
    /**
     * Number of recycled ground tiles still to be turned into water for the current pattern. It is
     * drawn equal to currentPattern.
     */
    private int waterCountdown;
    /**
     * Layout index 0 to 3 read by spawnHazards, drawn when timeoutCounter reaches 30.
     */
    private int hazardLayout;
    private int bird1Y;
    private int bird2Y;
    /**
     * Pattern number 0 to tileCount-1. It selects the layout in placeObstacles, placeCoins and the
     * raised-platform methods.
     */
    private int currentPattern = 0;
    /**
     * Remaining pattern length in pixels. It starts at currentPattern times the tile width and
     * drops by scrollSpeed per recycled tile, and the pattern ends once it is zero or below.
     */
    private int patternOffset = 0;
    private Vector scoreList; //recordstore data
    private RecordStoreWrapper scoreStore;
    private int bgSpeed;       // background scroll rate
    private int scrollSpeed;   // ground/items scroll rate
    private int groundMargin = 0;
    private int platformSpacing = 0;
    private int lionX; // horizontal position of lion
    private int groundY; // vertical position of lion on the ground
    private int jumpSpeed; // how fast lion moves up/down 
    private int jumpHeight; // how high the lion jumps
    private int jumpStartY;
    private int deathFrames; // frames since death; the game-over screen appears after 10
    private int platformOverlap = 0; // overlap applied when the first tile wraps around
    private int obstacleGap = 0;
    private int itemBaseY = 0; // base y for raised platforms and items
    private int barY = 0; // power meter position
    private int barX = 0; // power meter position
    private int coinStartX;
    private int coinY; 
    /**
     * Fill width of the power meter in pixels. The power-up, the key that requests it and the
     * bonus text all need it to be exactly 80.
     */
    private int powerMeter; //used for powerup
    private int powerUpFrames; //for powerup
    private int blinkFrames;
    private int popupFrames; //used for showing the highscore
    private int bonusFrames; // used to show the bonus text when the power meter is full
    /**
     * Screen size is captured once when the field initializers run, and later size changes are not
     * picked up.
     */
    private int screenWidth2 = getWidth();
    private int screenHeight2 = getHeight();
    /**
     * Holds an integer quotient, since both operands of the division in loadImages are int.
     */
    private double tileRatio = 0;
    private int tileCount = 0;

   

    /**
     * Loads all images first, because resetRun and every frame use the sprites built there. It
     * then reads the stored best score, and a non-numeric first record would make Integer.parseInt
     * throw here.
     */
    public LionRunCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        level = 1;
        menuIndex = 1;
        rng = new Random();
        scoreList = new Vector();
        scoreStore = new RecordStoreWrapper();
        loadImages();
        if (this.scoreList.size() > 0) {
            this.scoreList.removeAllElements();
        }
        this.scoreStore.open("BestScore");
        this.scoreList = this.scoreStore.readAllRecords();
        this.scoreStore.close();
        if (this.scoreList.size() > 0) {
            // Only element 0 is read. saveBestScore leaves a single record holding the best score
            // as decimal text.
            this.bestScore = Integer.parseInt(this.scoreList.elementAt(0).toString());

        }

    }

    /**
     * Hands the menu track to playMusic and the game-over track to playSfx in the base class.
     */
    public final void loadAssets() {
        this.playMusic("menu.mid");
        this.playSfx("GameOver.mid");
    }

    /**
     * Restores every per-run flag, counter and speed and puts all sprites at their starting
     * positions, so nothing from the last run (water tiles, power-up speeds, dying image) carries
     * over.
     */
    public final void resetRun() {

        powerRequested = false;
        blinking = false;
        showBonusText = false;
        bonusShown = false;

        jumping = false;
        falling = false;
        jumpPressed = false;
        highScorePopup = false;
        // frameCounter is the score, so it restarts at zero. Resetting popupFrames lets the
        // high-score popup show again in the new run.
        frameCounter = 0;
        popupFrames = 0;
        bonusFrames = 0;
        timeoutCounter = 0;
        patternReady = false;
        patternActive = false;
        // Normal speeds: the background moves 4 px and the ground, items and obstacles 18 px per
        // frame. The power-up raises these to 20 and 60.
        bgSpeed = 4;
        scrollSpeed = 18;
        fallFrameState = 0;
        powerMeter = 0;
        // A jump rises 20 px per frame for at most 100 px. From y 200 the lion reaches 180, 160,
        // 140, 120 and 100, then starts falling after five frames up.
        jumpSpeed = 20;
        jumpHeight = 100;
        // Pulls the wrapped first tile 20 px back over the last tile, or 60 px during the
        // power-up.
        platformOverlap = 20;
        obstacleGap = 15;
        itemBaseY = 147;
        barX = 5;
        barY = 7;
        coinStartX = 200;
        coinY = 175;
        groundMargin = 33;
        platformSpacing = 35;
        lionX = 15;

        // Back to the six-frame run strip, in case the last run ended on the dying or power-up
        // image.
        lionSprite.setImage(lionRunImage, lionRunImage.getWidth() / 6, lionRunImage.getHeight());
        // The tree only collides inside a 31 by 47 box at offset 7,5 of its frame.
        obstacleSprites[2].defineCollisionRectangle(7, 5, 31, 47);
        lionSprite.setPosition(lionX, groundY);
        waterAnimSprite.setVisible(false);
        // Ground line is screen height minus 33 minus half the lion frame width. For a 320 px
        // screen and a 60 px frame that is 320 - 33 - 30 = 257. jumpStartY starts there so the
        // first jump is measured from the ground.
        groundY = (screenHeight2 - (groundMargin) - (lionSprite.getWidth() / 2));
        jumpStartY = groundY;
        deathFrames = 0;
        powerUpFrames = 0;
        blinkFrames = 0;
        gameOver = false;
        
        
        // The two moving background copies start side by side, the second at the first's right
        // edge, so scrolling them together covers the screen.
        if (bgSprite1 != null && bgSprite2 != null) {
            bgSprite1.setPosition(0, 0);
            bgSprite2.setPosition(bgSprite1.getX() + bgSprite1.getWidth(), 0);
        }

        // Ground tiles start 35 px apart along the bottom edge, each reset to the ground image so
        // no water remains from the last run.
        for (int i = 0; i < platformSprites.length; i++) {
            platformSprites[i].setImage(platformImage, platformImage.getWidth(), platformImage.getHeight());
            platformSprites[i].setPosition(i * platformSpacing, screenHeight2 - platformSprites[i].getHeight());
        }

        // Raised platforms collide only on their top 8 px, so the lion lands on them from above.
        // They wait hidden off the right edge until a pattern places them.
        for (int i = 0; i < upPlatformSprites.length; i++) {
            upPlatformSprites[i].defineCollisionRectangle(0, 0, upPlatformImage.getWidth(), 8);
            upPlatformSprites[i].setPosition(screenWidth2 + upPlatformSprites[i].getWidth(), screenHeight2);
            upPlatformSprites[i].setVisible(false);
        }

        // Fifteen coins start in a row 200 px past the right edge at y 175, spaced by coin frame
        // width plus 5. Each starts on a random animation frame from 0 to 2.
        for (int i = 0; i < coinSprites.length; i++) {
            coinSprites[i].setImage(coinImage, coinImage.getWidth() / 4, coinImage.getHeight());
            coinSprites[i].setPosition(screenWidth2 + coinStartX + i * (coinSprites[0].getWidth() + 5), coinY);
            coinSprites[i].setVisible(true);
            coinSprites[i].setFrame(Math.abs(rng.nextInt() % 3));
        }

        // Obstacles and hazards are parked hidden off the right edge. The place methods reuse only
        // hidden sprites, so hiding them here makes every slot available to the first pattern.
        for (int i = 0; i < obstacleSprites.length; i++) {
            obstacleSprites[i].setPosition(screenWidth2 + obstacleSprites[0].getWidth(), 0);
            obstacleSprites[i].setVisible(false);
        }
        for (int i = 0; i < hazardSprites.length; i++) {

            hazardSprites[i].setPosition(screenWidth2 + hazardSprites[i].getWidth(), 0);
            hazardSprites[i].setVisible(false);
        }
        // Diamonds stay hidden until spawnHazards lines them up.
        for (int i = 0; i < diamondSprites.length; i++) {
            diamondSprites[i].setPosition(40 + i * (diamondSprites[0].getWidth() + 5), 80);
            diamondSprites[i].setVisible(false);

        }
        // Birds stay hidden at the right edge until timeoutCounter reaches 25 and gives them
        // heights.
        bird1Sprite.setPosition(screenWidth2, 0);
        bird2Sprite.setPosition(screenWidth2, 0);
        bird1Sprite.setVisible(false);
        bird2Sprite.setVisible(false);
        barSprite.setPosition(barX, barY);

        // The lion, splash and flash all start at the lion's ground spot, with only the lion
        // visible.
        lionSprite.setPosition(lionX, groundY);
        lionSprite.setVisible(true);
        waterAnimSprite.setPosition(lionX, groundY);
        waterAnimSprite.setVisible(false);

        flashSprite.setPosition(lionX, groundY);
        flashSprite.setVisible(false);

    }

    /**
     * Loads every image and builds the sprites from them. All loading sits in one try block, so a
     * failing resource stops the rest and leaves the later images and sprites null.
     */
    private void loadImages() {
        try {
            bgStaticImage = Image.createImage(BundleManager.rewriteResource2("/bg_static.png"));
            bgMoveImage = Image.createImage(BundleManager.rewriteResource2("/bg_move.png"));
            lionRunImage = Image.createImage(BundleManager.rewriteResource2("/lon001.png"));
            platformImage = Image.createImage(BundleManager.rewriteResource2("/platform.png"));
            waterImage = Image.createImage(BundleManager.rewriteResource2("/water.png"));
            waterAnimImage = Image.createImage(BundleManager.rewriteResource2("/water_anim.png"));
            coinImage = Image.createImage(BundleManager.rewriteResource2("/coin.png"));
            popImage = Image.createImage(BundleManager.rewriteResource2("/pop.png"));
            diamondImage = Image.createImage(BundleManager.rewriteResource2("/diamond.png"));
            barImage = Image.createImage(BundleManager.rewriteResource2("/bar1.png"));
            flashImage = Image.createImage(BundleManager.rewriteResource2("/flash.png"));
            asImage = Image.createImage(BundleManager.rewriteResource2("/as.png"));
            treeImage = Image.createImage(BundleManager.rewriteResource2("/tree.png"));
            logImage = Image.createImage(BundleManager.rewriteResource2("/log.png"));
            logImage2 = Image.createImage(BundleManager.rewriteResource2("/log.png"));
            cactusImage = Image.createImage(BundleManager.rewriteResource2("/cactus.png"));
            upPlatformImage = Image.createImage(BundleManager.rewriteResource2("/up_platform.png"));
            lionJumpImage = Image.createImage(BundleManager.rewriteResource2("/01.png"));
            lionFallImage = Image.createImage(BundleManager.rewriteResource2("/02.png"));
            lionDyingImage = Image.createImage(BundleManager.rewriteResource2("/lion_dying.png"));
            lionPowerupImage = Image.createImage(BundleManager.rewriteResource2("/lion_powerup.png"));
            bird1Image = Image.createImage(BundleManager.rewriteResource2("/bird1.png"));
            bird2Image = Image.createImage(BundleManager.rewriteResource2("/bird2.png"));

            bgStaticSprite = new Sprite(bgStaticImage);
            bgSprite1 = new Sprite(bgMoveImage);
            bgSprite2 = new Sprite(bgMoveImage);
            barSprite = new Sprite(barImage);
            // Frame sizes split each strip: the flash has 3 frames across, the splash a 2 by 2
            // grid of 4 frames, and the run strip 6 frames.
            flashSprite = new Sprite(flashImage, flashImage.getWidth() / 3, flashImage.getHeight());
            waterAnimSprite = new Sprite(waterAnimImage, waterAnimImage.getWidth() / 2, waterAnimImage.getHeight() / 2);
            lionSprite = new Sprite(lionRunImage, lionRunImage.getWidth() / 6, lionRunImage.getHeight());
            // The lion collides only inside a 70 by 55 box at offset 42,11 of its frame.
            lionSprite.defineCollisionRectangle(42, 11, 70, 55);

            //for calculation of  platform sprites needed to fill the background
            tileRatio = screenWidth2 / (platformImage.getWidth() - 3);
            // Tiles needed to span the screen, counting each as 3 px narrower than its image, plus
            // three spares that are recycled off screen. For a 240 px screen and a 43 px tile, 240
            // / 40 = 6, giving 9 tiles.
            tileCount = (int) Math.floor(tileRatio) + 3; // three spare tiles beyond the screen width

            platformSprites = new Sprite[tileCount];

            // create the sprite arrays
            upPlatformSprites = new Sprite[3];
            // Fifteen coin sprites match the fifteen positions placeCoins computes for each
            // pattern. The ten diamond sprites are used by spawnHazards.
            coinSprites = new Sprite[15];
            diamondSprites = new Sprite[10];

            for (int i = 0; i < platformSprites.length; i++) {
                platformSprites[i] = new Sprite(platformImage);

            }
            // Raised platforms start hidden off the right edge, because placement reuses only
            // hidden ones.
            for (int i = 0; i < upPlatformSprites.length; i++) {
                upPlatformSprites[i] = new Sprite(upPlatformImage);
                upPlatformSprites[i].defineCollisionRectangle(0, 0, upPlatformImage.getWidth(), 8);
                upPlatformSprites[i].setPosition(screenWidth2 + upPlatformSprites[i].getWidth(), screenHeight2);
                upPlatformSprites[i].setVisible(false);
            }

            for (int i = 0; i < coinSprites.length; i++) {
                coinSprites[i] = new Sprite(coinImage, coinImage.getWidth() / 4, coinImage.getHeight());
            }
            for (int i = 0; i < diamondSprites.length; i++) {
                diamondSprites[i] = new Sprite(diamondImage, diamondImage.getWidth() / 4, diamondImage.getHeight());
            }

            // bird sprites
            bird1Sprite = new Sprite(bird1Image, bird1Image.getWidth() / 4, bird1Image.getHeight());
            bird2Sprite = new Sprite(bird2Image, bird2Image.getWidth() / 4, bird2Image.getHeight());
            // Obstacle slots are fixed: 0 is the two-frame cactus, 1 the log and 2 the tree.
            // placeObstacles fills hidden slots in this order, and spawnHazards checks slot 2.
            obstacleSprites = new Sprite[3];
            obstacleSprites[0] = new Sprite(cactusImage, cactusImage.getWidth() / 2, cactusImage.getHeight());
            obstacleSprites[1] = new Sprite(logImage);
            obstacleSprites[2] = new Sprite(treeImage);

            // Hazard slot 0 starts with the second log image and slot 1 with the as image.
            // spawnHazards may swap the image in either slot.
            hazardSprites = new Sprite[2];
            hazardSprites[0] = new Sprite(logImage2);
            hazardSprites[1] = new Sprite(asImage);

        } catch (Exception e) {
            // The error is only printed and construction carries on.
            e.printStackTrace();
            System.out.println("image not found");
        }
    }

    /**
     * Tests the lion against raised platforms, pickups, deadly sprites and ground tiles, in that
     * order. drawGame skips this method during the power-up and the blink, so nothing can be
     * collected or kill the lion then. MIDP reports no collision with a hidden sprite, so hidden
     * coins, diamonds and obstacles are ignored.
     */
    private void checkCollisions() {
        for (int i = 0; i < upPlatformSprites.length; i++) {

            // Landing on a raised platform sets the lion's bottom 4 px below the platform top and
            // clears the jump flags. Since jumpPressed is now false, the else branch cannot fire
            // for later platforms in this call.
            if (lionSprite.collidesWith(upPlatformSprites[i], true)) {
                jumping = false;
                jumpPressed = false;
                onPlatform = false;
                lionSprite.setPosition(lionSprite.getX(), upPlatformSprites[i].getY() - lionSprite.getHeight() + 4);
                lionSprite.setImage(lionRunImage, lionRunImage.getWidth() / 6, lionRunImage.getHeight());
            } else if (jumping == false && jumpPressed == true) {
                lionSprite.setImage(lionFallImage, lionFallImage.getWidth() / 3, lionFallImage.getHeight());
                falling = true;
                System.out.println("moveDown" + falling);

            }
        }

        for (int i = 0; i < coinSprites.length; i++) {
            if (!(lionSprite == null || coinSprites[i] == null)) {
                if (lionSprite.collidesWith(coinSprites[i], true)) {
                    flashSprite.setPosition(coinSprites[i].getX() - 10, coinSprites[i].getY() - flashSprite.getHeight() / 2);
                    flashSprite.setVisible(true);
                    coinSprites[i].setVisible(false);
                    // Each pickup grows the meter by one pixel, but only while it is at most the
                    // bar width minus 14.
                    if (powerMeter <= barSprite.getWidth() - 14) {
                        powerMeter++;
                    }

                }
            }

        }
        for (int i = 0; i < diamondSprites.length; i++) {
            if (!(lionSprite == null || diamondSprites[i] == null)) {
                if (lionSprite.collidesWith(diamondSprites[i], true)) {
                    flashSprite.setPosition(diamondSprites[i].getX() - 10, diamondSprites[i].getY() - flashImage.getHeight() / 2);
                    flashSprite.setVisible(true);
                    diamondSprites[i].setVisible(false);
                    if (powerMeter <= barSprite.getWidth() - 14) {
                        powerMeter++;
                    }

                }
            }

        }
        // Guarded by gameOver, so a run is ended only once.
        if (gameOver == false) {
            for (int i = 0; i < obstacleSprites.length; i++) {
                if (!(lionSprite == null || obstacleSprites[i] == null)) {
                    if (lionSprite.collidesWith(obstacleSprites[i], true)) {
                        // The dying strip has 4 frames and frame 3 is shown. The lion is moved
                        // beside the sprite it hit, with its bottom level with that sprite's
                        // bottom.
                        lionSprite.setImage(lionDyingImage, lionDyingImage.getWidth() / 4, lionDyingImage.getHeight());
                        lionSprite.setFrame(3);
                        lionSprite.setPosition(obstacleSprites[i].getX() - obstacleSprites[i].getHeight(), obstacleSprites[i].getY() + obstacleSprites[i].getHeight() - lionSprite.getHeight());
                        // Ending the run saves the best score at once and swaps the music for the
                        // game-over sound through updateSfx.
                        gameOver = true;
                        saveBestScore();
                        this.stopMusic();
                        soundStarted = 0;
                        if (soundStarted == 0) {
                            this.updateSfx();
                            soundStarted = 1;
                        }
                        System.out.println("obstacle collides" + i);
                    }
                }
            }
            // Hazards end the run exactly as obstacles do.
            for (int i = 0; i < hazardSprites.length; i++) {
                if (!(lionSprite == null || hazardSprites[i] == null)) {
                    if (lionSprite.collidesWith(hazardSprites[i], true)) {
                        lionSprite.setImage(lionDyingImage, lionDyingImage.getWidth() / 4, lionDyingImage.getHeight());
                        lionSprite.setFrame(3);
                        lionSprite.setPosition(hazardSprites[i].getX() - hazardSprites[i].getHeight(), hazardSprites[i].getY() + hazardSprites[i].getHeight() - lionSprite.getHeight());
                        gameOver = true;
                        saveBestScore();
                        this.stopMusic();
                        soundStarted = 0;
                        if (soundStarted == 0) {
                            this.updateSfx();
                            soundStarted = 1;
                        }
                        System.out.println("obstacle collides" + i);
                    }
                }
            }
        }

        for (int i = 0; i < platformSprites.length; i++) {

            if (!(lionSprite == null || platformSprites[i] == null)) {

                // Ground and water tiles are the same sprites with different images, told apart
                // only by frame height, so the two images must differ in height. Touching ground
                // snaps the lion to groundY and ends the fall.
                if (platformSprites[i].getHeight() == platformImage.getHeight()
                        && platformSprites[i].collidesWith(lionSprite, true)) {
                    falling = false;
                    jumpPressed = false;
                    lionSprite.setPosition(lionX, groundY);
                    System.out.println("platform coliides" + i);
                } else if (platformSprites[i].getHeight() == waterImage.getHeight()
                        && platformSprites[i].collidesWith(lionSprite, false)) {
                    // Water uses a bounding-box test rather than a pixel test. The lion is hidden
                    // and the splash is shown 7 px to its right, resting on the tile's top.
                    waterAnimSprite.setPosition(lionX + 7, platformSprites[i].getY() - waterAnimSprite.getHeight());
                    lionSprite.setVisible(false);
                    waterAnimSprite.setVisible(true);
                    gameOver = true;
                    saveBestScore();
                    this.stopMusic();
                    soundStarted = 0;
                    if (soundStarted == 0) {
                        this.updateSfx();
                        soundStarted = 1;
                    }
                    System.out.println("water coliides" + i);
                }
            }
        }
    }

    /**
     * Draws one game frame. While the run lasts it animates effects, steps the jump, checks
     * collisions, spawns items on timer values, runs the power-up and scrolls everything, and then
     * drawScene paints. After death only painting continues, and from the tenth dead frame the
     * game-over panel is drawn over the scene.
     */
    public final void drawGame(Graphics graphics) {

        if (gameOver == false) {
            // The flash and the splash each play once and hide when their last frame is reached.
            if (flashSprite.isVisible()) {
                if (flashSprite.getFrame() == 2) {
                    flashSprite.setVisible(false);
                }
                flashSprite.nextFrame();
            }
            if (waterAnimSprite.isVisible()) {
                if (waterAnimSprite.getFrame() == 3) {
                    waterAnimSprite.setVisible(false);
                }
                waterAnimSprite.nextFrame();
            }
            // The score rises one point per frame.
            frameCounter++;
            // The lion rises while a jump is active, it is still less than jumpHeight above where
            // the jump began, and it is more than 6 px below the top. Otherwise the jump turns
            // into a fall.
            if (jumping == true && falling == false && lionSprite.getY() > (jumpStartY - this.jumpHeight) && lionSprite.getY() > 6) {

                // The jump strip has 3 frames and holds on frame 2.
                lionSprite.setImage(lionJumpImage, lionJumpImage.getWidth() / 3, lionJumpImage.getHeight());
                lionSprite.move(0, -this.jumpSpeed);
                System.out.println("Upp frame" + lionSprite.getFrame());
                if (lionSprite.getFrame() != 2) {
                    lionSprite.nextFrame();
                }
            } else {
                jumping = false;
                falling = true;
            }

            // Below groundY the lion falls 20 px per frame. On a raised platform this pulls it
            // down every frame, and checkCollisions lifts it back while it still overlaps, so
            // running off an edge becomes a fall.
            if (falling == true && lionSprite.getY() < groundY) {
                System.out.println("isfly" + false);
                if (fallFrameState == 0) {
                    lionSprite.setImage(lionFallImage, lionFallImage.getWidth() / 3, lionFallImage.getHeight());
                    lionSprite.setFrame(0);
                    fallFrameState = 1;
                }
                System.out.println("downn frame" + lionSprite.getFrame());
                if (lionSprite.getFrame() != 2) {
                    lionSprite.nextFrame();
                }
                lionSprite.move(0, this.jumpSpeed);
            } else if (lionSprite.getY() >= groundY) {
                falling = false;
                jumpPressed = false;
                onPlatform = false;
                // The run strip is restored only when another strip is active, so running frames
                // keep their place.
                if (lionSprite.getHeight() != lionRunImage.getHeight()) {
                    lionSprite.setImage(lionRunImage, lionRunImage.getWidth() / 6, lionRunImage.getHeight());
                }
            }
            // Collisions are off during the power-up and the blink that follows it.
            if (powerRequested == false && blinking == false) {
                checkCollisions();
            }

            // After a power-up the lion flashes for 20 frames, hidden on even counts and shown on
            // odd ones, then stays visible.
            if (blinking == true) {
                blinkFrames++;
                if (blinkFrames % 2 == 0) {
                    lionSprite.setVisible(false);
                } else {
                    lionSprite.setVisible(true);
                }

                System.out.println("blinkTime =" + blinkFrames);
                if (blinkFrames == 20) {
                    blinking = false;
                    blinkFrames = 0;
                    lionSprite.setVisible(true);
                }
            }
            // Once the score passes a non-zero stored best, this flag is raised every frame.
            // drawScene still shows the popup only once per run, because popupFrames goes back to
            // zero only in resetRun.
            if (frameCounter > bestScore && bestScore != 0) {
                highScorePopup = true;
                System.out.println("bestScore " + bestScore + " score "+frameCounter+ " highScorePopupBool"+ highScorePopup);
            }
            
            //showing the hazards
            if (timeoutCounter == 30) {
                // Math.abs of nextInt() % 4 gives 0 to 3.
                hazardLayout = Math.abs(rng.nextInt() % 4);
                System.out.println("coinRand=" + hazardLayout);
                spawnHazards();
                System.out.println("hi" + timeoutCounter);
            }
            if (timeoutCounter == 25) {
                // Bird heights come from inclusive ranges above the bottom. For a 320 px screen
                // bird 1 gets 220 to 250 and bird 2 gets 190 to 210, and both start at the right
                // edge.
                int max1 = getHeight() - 70, min1 = getHeight() - 100;
                int max2 = getHeight() - 110, min2 = getHeight() - 130;
                bird1Y = Math.abs(rng.nextInt((max1 - min1) + 1) + min1);
                bird2Y = Math.abs(rng.nextInt((max2 - min2) + 1) + min2);
                System.out.println("birdRand1" + bird1Y);
                System.out.println("birdRand2" + bird2Y);
                bird1Sprite.setVisible(true);
                bird2Sprite.setVisible(true);
                bird1Sprite.setPosition(screenWidth2, bird1Y);
                bird2Sprite.setPosition(screenWidth2, bird2Y);
            }
            // The power-up runs only once the meter is exactly 80 and power was requested. It
            // lasts 40 frames at high speed, adding 3 points plus the usual 1 per frame (160
            // points), then resets speeds and the meter and starts the blink.
            if (powerMeter == 80 && powerRequested == true) {
                System.out.println("inside if block" + powerRequested);
                if (powerUpFrames < 40) {
                    powerUpFrames++;
                    frameCounter += 3;
                    lionSprite.setImage(lionPowerupImage, lionPowerupImage.getWidth() / 2, lionPowerupImage.getHeight());
                    bgSpeed = 20;
                    scrollSpeed = 60;
                    platformOverlap = 60;
                    System.out.println("inside if block power uptime" + powerUpFrames);
                } else if (powerUpFrames == 40) {
                    blinking = true;
                    powerRequested = false;
                    lionSprite.setImage(lionRunImage, lionRunImage.getWidth() / 6, lionRunImage.getHeight());
                    bgSpeed = 4;
                    scrollSpeed = 17;
                    platformOverlap = 20;
                    powerMeter = 0;
                    bonusShown = false;
                    powerUpFrames = 0;
                    System.out.println("inside if block power uptime"+powerUpFrames);
                }
            }            
            // move platforms

            movePlatforms();
            moveItems();
            // A background copy that has scrolled fully off the left moves to the other copy's
            // right edge before both shift left by bgSpeed, so the pair loops without a gap.
            if (bgSprite1.getX() < -bgSprite1.getWidth()) {
                bgSprite1.setPosition(bgSprite2.getX() + bgSprite2.getWidth(), 0);
            }
            if (bgSprite2.getX() < -bgSprite2.getWidth()) {
                bgSprite2.setPosition(bgSprite1.getX() + bgSprite1.getWidth(), 0);
            }

            bgSprite1.move(-bgSpeed, 0);
            bgSprite2.move(-bgSpeed, 0);
        }
        drawScene(graphics);
        if (gameOver == true) {
            deathFrames++;
            // Ten dead frames show the death pose before the panel appears.
            if (deathFrames >= 10) {
                // The panel is drawn into the back buffer over the scene drawScene has just
                // copied, then copied to the screen again. It shows texts 16, the score under
                // texts 14, the best under texts 3, and texts 15 wrapped near the bottom.
                bufferGraphics.drawImage(bgStaticImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(popImage, getWidth() / 2, popImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.setColor(0xffff00);
                bufferGraphics.drawString("" + texts[16], getWidth() / 2, getHeight() / 2 + 5, Graphics.BASELINE | Graphics.HCENTER);
                bufferGraphics.drawString("" + texts[14] + ":" + frameCounter, getWidth() / 2, getHeight() / 2 + 35, Graphics.BASELINE | Graphics.HCENTER);
                bufferGraphics.drawString("" + texts[3] + ":" + bestScore, getWidth() / 2, getHeight() / 2 + 55, Graphics.BASELINE | Graphics.HCENTER);
                drawWrappedText(bufferGraphics, texts[15],  normalFont, getWidth() / 2, getHeight() - (getHeight() / 5), 30, 255, Graphics.TOP | Graphics.HCENTER);
                graphics.drawRegion(this.backBuffer, 0, 0, getWidth(), getHeight(), Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * Paints back to front into bufferGraphics: backgrounds, meter, ground, raised platforms,
     * pickups, obstacles, hazards, birds, flash, lion, splash and then the overlay texts. The
     * finished buffer is copied to the screen in one drawRegion call.
     */
    private void drawScene(Graphics graphics) {

        bgStaticSprite.paint(this.bufferGraphics);
        bgSprite1.paint(this.bufferGraphics);
        bgSprite2.paint(this.bufferGraphics);
        barSprite.paint(this.bufferGraphics);
        bufferGraphics.setColor(0xffff00);
        // The meter fill is a 5 px yellow bar whose width is powerMeter, inset 6 px into the frame
        // image.
        bufferGraphics.fillRect(barX + 6, barY + 6, powerMeter, 5);
        for (int i = 0; i < platformSprites.length; i++) {
            platformSprites[i].paint(bufferGraphics);
        }
        for (int i = 0; i < upPlatformSprites.length; i++) {
            upPlatformSprites[i].paint(bufferGraphics);
        }

        for (int i = 0; i < coinSprites.length; i++) {
            coinSprites[i].paint(bufferGraphics);
        }
        for (int i = 0; i < diamondSprites.length; i++) {
            diamondSprites[i].paint(bufferGraphics);
        }
        for (int i = 0; i < obstacleSprites.length; i++) {
            obstacleSprites[i].paint(bufferGraphics);
        }
        for (int i = 0; i < hazardSprites.length; i++) {
            hazardSprites[i].paint(bufferGraphics);
        }
        bird1Sprite.paint(bufferGraphics);
        bird2Sprite.paint(bufferGraphics);
        flashSprite.paint(bufferGraphics);
        lionSprite.paint(bufferGraphics);
        waterAnimSprite.paint(bufferGraphics);
        // The bonus message starts once per meter fill. bonusShown keeps it from restarting until
        // the power-up ends and clears the flag.
        if (powerMeter == 80 && bonusShown == false) {
            showBonusText = true;
            bonusShown = true;
        }
        // The message flashes by skipping every sixth frame, stops after 50 frames, and is hidden
        // once power is requested.
        if (showBonusText && (powerMeter == 80) && powerRequested == false) {
            bonusFrames++;
            if (bonusFrames % 6 == 0) {
                System.out.println("do nothing");//slow the blinking
            } else{
            bufferGraphics.setColor(0x00ffff);
            bufferGraphics.drawString("" + texts[17], getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            
            }
            if (bonusFrames == 50) {
                showBonusText = false;
                bonusFrames = 0;
            }
        }
        
        bufferGraphics.setColor(0xffff00);
        // The score is centred near the top right, at screen width minus a fifth minus 25.
        bufferGraphics.drawString("" + texts[14] + ":" + frameCounter, (screenWidth2) - (screenWidth2 / 5) - 25, 5, Graphics.TOP | Graphics.HCENTER);
        // The popup shows texts 3, skipping every fourth frame, and is switched off on frame 20.
        if (highScorePopup == true) {
            popupFrames++;
            if (popupFrames < 20) {
                if (popupFrames % 4 == 0) {
                    System.out.println("do nothing");//slow the blinking
                } else {
                    bufferGraphics.drawString("" + texts[3], (getWidth() / 2), (getHeight() / 2) - 20, Graphics.BASELINE | Graphics.HCENTER);
                }
            } else if (popupFrames == 20) {
                highScorePopup = false;
            }
        }
        graphics.drawRegion(this.backBuffer, 0, 0, getWidth(), getHeight(), Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Scrolls every item left by scrollSpeed, hides anything fully past the left edge and advances
     * the animations. The birds use their own fixed speeds. Hidden items keep moving left until a
     * place method repositions them.
     */
    private void moveItems() {
        for (int i = 0; i < upPlatformSprites.length; i++) {
            upPlatformSprites[i].move(-scrollSpeed, 0);
            if (upPlatformSprites[i].getX() < -(upPlatformSprites[i].getWidth())) {
                upPlatformSprites[i].setVisible(false);
            }
        }

        for (int i = 0; i < coinSprites.length; i++) {
            // The edge test runs before the move, so an item is hidden on the call after it leaves
            // the screen.
            if (coinSprites[i].getX() < -(coinSprites[i].getWidth())) {
                coinSprites[i].setVisible(false);
            }
            coinSprites[i].move(-scrollSpeed, 0);
            // Only sprites whose frame height matches the coin strip animate. Slots switched to
            // the diamond image keep their frame.
            if (coinSprites[i].getHeight() == coinImage.getHeight()) {
                coinSprites[i].nextFrame();
            }

        }

        for (int i = 0; i < diamondSprites.length; i++) {
            if (diamondSprites[i].getX() < -(diamondSprites[i].getWidth())) {
                diamondSprites[i].setVisible(false);
            }
            diamondSprites[i].move(-scrollSpeed, 0);
        }

        for (int i = 0; i < obstacleSprites.length; i++) {
            if (obstacleSprites[i].getX() < -(obstacleSprites[i].getWidth())) {
                obstacleSprites[i].setVisible(false);
            }

            obstacleSprites[i].move(-scrollSpeed, 0);
            obstacleSprites[0].setFrame(0);
        }

        for (int i = 0; i < hazardSprites.length; i++) {
            if (hazardSprites[i].getX() < -(hazardSprites[i].getWidth())) {
                hazardSprites[i].setVisible(false);
            }

            hazardSprites[i].move(-scrollSpeed, 0);
        }
        if (bird1Sprite.getX() < -(bird1Sprite.getWidth())) {
            bird1Sprite.setVisible(false);
        }

        // Bird 1 moves 10 px left and bird 2 moves 8 px left, both rising 5 px per frame as they
        // cycle their frames.
        bird1Sprite.nextFrame();
        bird1Sprite.move(-10, -5);
        if (bird2Sprite.getX() < -(bird2Sprite.getWidth())) {
            bird2Sprite.setVisible(false);
        }

        bird2Sprite.nextFrame();
        bird2Sprite.move(-8, -5);
        //advance frames
        if (lionSprite.getHeight() == lionRunImage.getHeight()) {
            lionSprite.nextFrame();
        }
    }

    /**
     * Drives the pattern cycle and the ground strip. Between patterns timeoutCounter counts to 50
     * frames and then a random pattern number is drawn. The next tile to wrap places that
     * pattern's obstacles, coins and raised platforms, and the pattern lasts until patternOffset
     * is used up.
     */
    private void movePlatforms() {

        if (patternReady == false) {
                if (timeoutCounter < 50) {
                timeoutCounter++;
                } else if (timeoutCounter == 50) {

                // Math.abs of nextInt() % tileCount gives 0 to tileCount-1. The same value is both
                // the water tile count and the pattern number, so pattern 0 has no water.
                waterCountdown = Math.abs(rng.nextInt() % tileCount);
                currentPattern = waterCountdown;
                System.out.println("rand= " + waterCountdown);
                    timeoutCounter = 0;
                patternReady = true;
            }
        }

        for (int i = 0; i < platformSprites.length; i++) {
            platformSprites[i].move(-scrollSpeed, 0);
            // A tile that is fully past the left edge is recycled to the right end of the strip.
            if (platformSprites[i].getX() < -(platformSprites[i].getWidth())) {

                // The layout is placed on the first recycle after the draw. Patterns 3 and 4 add
                // one raised platform, 5 to 7 two level ones, 8 and up three, and 1 and 2 two
                // stepped ones. Pattern 0 adds none.
                if (patternReady && !patternActive) {
                    patternOffset = currentPattern;
                    patternOffset *= platformSprites[0].getWidth();
                    patternActive = true;
                    placeObstacles();
                    placeCoins();
                    if (currentPattern >= 3 && currentPattern <= 4) {
                        if (!(upPlatformSprites[0] == null)) {
                            if (upPlatformSprites[0].isVisible() == false) {
                                // Raised platform 0 is placed at height itemBaseY only if it is
                                // hidden.
                                upPlatformSprites[0].setPosition(screenHeight2 + upPlatformImage.getWidth() + obstacleGap, itemBaseY);
                                upPlatformSprites[0].setVisible(true);
                            }
                        }
                    }
                   
                    if (currentPattern >= 5 && currentPattern <= 7) {
                        placeLevelPlatforms();
                    }
                    
                    if (currentPattern > 7) {
                        placeHighPlatforms();  
                    }
                     if (currentPattern > 0 && currentPattern < 3) {
                        placeStepPlatforms();
                    }
                }
                
                // Each recycle uses up scrollSpeed pixels. Pattern 4 with a 43 px tile gives 172,
                // which runs 154, 136 and so on down to 10 and -8 over eleven recycles. The next
                // recycle ends the pattern so timeoutCounter can count again.
                if (patternReady) {
                    if (patternOffset > 0) {
                        patternOffset -= scrollSpeed;
                    } else {
                        patternReady = false;
                        patternActive = false;
                    }
                }

                // The tile is reset to the ground image and placed after its left neighbour, which
                // has already moved this frame. Tile 0 instead follows the last tile minus
                // platformOverlap.
                platformSprites[i].setImage(platformImage, platformImage.getWidth(), platformImage.getHeight());
                if (i == 0) {
                    platformSprites[i].setPosition(platformSprites[platformSprites.length - 1].getX() + platformSprites[platformSprites.length - 1].getWidth() - platformOverlap, screenHeight2 - platformSprites[i].getHeight());
                } else {
                    platformSprites[i].setPosition(platformSprites[i - 1].getX() + platformSprites[i - 1].getWidth(),
                            screenHeight2 - platformSprites[i].getHeight());
                }
                // While water is still owed, the recycled tile becomes water, with its bottom on
                // the screen's bottom edge.
                if ((waterCountdown > 0) && (patternReady == true)) {
                    platformSprites[i].setImage(waterImage, waterImage.getWidth(), waterImage.getHeight());

                    if (i == 0) {
                        platformSprites[i].setPosition(platformSprites[platformSprites.length - 1].getX() + platformSprites[platformSprites.length - 1].getWidth() - platformOverlap,
                                screenHeight2 - waterImage.getHeight());
                    } else {
                        platformSprites[i].setPosition(platformSprites[i - 1].getX() + platformSprites[i - 1].getWidth(),
                                screenHeight2 - waterImage.getHeight());
                    }
                    waterCountdown--;
                }

            }
        }
    }

    // three raised platforms: one high, two lower on either side
    private void placeHighPlatforms() {
        // Places up to three raised platforms: a peak with two lower ones flanking it.
        int upPlatformSpriteHeight, upPlatformSpriteWidth;
        int platformImageHeight, platformImageWidth;
        platformImageWidth = platformImage.getWidth();
        platformImageHeight = platformImage.getHeight();

        upPlatformSpriteHeight = upPlatformSprites[0].getHeight();
        upPlatformSpriteWidth = upPlatformSprites[0].getWidth();

        int firstX, firstY;
        int secondX, secondY;
        int thirdX, thirdY;
        // The peak starts four ground tiles further right than the other patterns' start, at y 75.
        // The flanking platforms sit one platform width to each side, lower by one platform height
        // plus two ground heights.
        firstX = screenHeight2 + upPlatformImage.getWidth() + 4 * (platformImageWidth) + obstacleGap;
        firstY = 75;
        secondX = firstX - upPlatformSpriteWidth;
        secondY = 75 + upPlatformSpriteHeight + 2 * platformImageHeight;
        thirdX = firstX + upPlatformSpriteWidth;
        thirdY = 75 + upPlatformSpriteHeight + 2 * platformImageHeight;


        int[] x = {firstX, secondX, thirdX};
        int[] y = {firstY, secondY, thirdY};
        int[] udx = {0, 0, 0};
        int[] udy = {0, 0, 0};

        int j = 0;
        for (int i = 0; i < x.length; i++) {
            udx[i] = x[i];
            udy[i] = y[i];
        }

        // Positions go to hidden platforms in index order. A platform still visible from the last
        // pattern keeps its place, and the unused positions are dropped.
        for (int i = 0; i < upPlatformSprites.length; i++) {
            if (!(upPlatformSprites[i] == null)) {
                if (upPlatformSprites[i].isVisible() == false && j < 3) {
                    upPlatformSprites[i].setPosition(udx[j], udy[j]);
                    upPlatformSprites[i].setVisible(true);
                    j++;
                }
            }
        }
    }

    private void placeLevelPlatforms() {
        // two raised platforms at the same height
        int upPlatformSpriteWidth;
        int platformImageWidth;

        platformImageWidth = platformImage.getWidth();

        upPlatformSpriteWidth = upPlatformSprites[0].getWidth();

        int firstX, firstY;
        int secondX, secondY;
        // Both platforms sit at itemBaseY. The second starts one platform width plus two ground
        // tiles after the first.
        firstX = screenHeight2 + upPlatformImage.getWidth() + platformImageWidth;
        firstY = itemBaseY;
        secondX = firstX + upPlatformSpriteWidth + 2 * (platformImageWidth);
        secondY = firstY;

        int[] x = {firstX, secondX};
        int[] y = {firstY, secondY};
        int[] udx = {0, 0};
        int[] udy = {0, 0};

        int j = 0;
        for (int i = 0; i < x.length; i++) {
            udx[i] = x[i];
            udy[i] = y[i];
        }

        for (int i = 0; i < upPlatformSprites.length; i++) {
            if (!(upPlatformSprites[i] == null)) {
                if (upPlatformSprites[i].isVisible() == false && j < 2) {
                    upPlatformSprites[i].setPosition(udx[j], udy[j]);
                    upPlatformSprites[i].setVisible(true);
                    j++;
                }
            }
        }
    }

    // two raised platforms, the second one a step higher
    private void placeStepPlatforms() {

        // Places two raised platforms, with the second one step higher.
        int upPlatformSpriteHeight, upPlatformSpriteWidth;
        int platformImageHeight, platformImageWidth;

        platformImageWidth = platformImage.getWidth();
        platformImageHeight = platformImage.getHeight();

        upPlatformSpriteHeight = upPlatformSprites[0].getHeight();
        upPlatformSpriteWidth = upPlatformSprites[0].getWidth();

        int firstX, firstY;
        int secondX, secondY;
        firstX = screenHeight2 + upPlatformImage.getWidth() + platformImageWidth;
        firstY = itemBaseY;
        secondX = firstX + upPlatformSpriteWidth + 2 * (platformImageWidth);
        // The second platform rises by half of platform height plus ground height. With heights 20
        // and 30 and itemBaseY 147 it sits at 147 - 25 = 122.
        secondY = firstY - (upPlatformSpriteHeight + platformImageHeight) / 2;

        int[] x = {firstX, secondX};
        int[] y = {firstY, secondY};
        int[] udx = {0, 0};
        int[] udy = {0, 0};

        int j = 0;
        for (int i = 0; i < x.length; i++) {
            udx[i] = x[i];
            udy[i] = y[i];
        }

        // Same rule as the other place methods: hidden platforms in index order, at most two.
        for (int i = 0; i < upPlatformSprites.length; i++) {
            if (!(upPlatformSprites[i] == null)) {
                if (upPlatformSprites[i].isVisible() == false && j < 2) {
                    upPlatformSprites[i].setPosition(udx[j], udy[j]);
                    upPlatformSprites[i].setVisible(true);
                    j++;
                }
            }
        }
    }

    /**
     * Lines up all ten diamonds at y 120, starting two diamond widths past the right edge, each on
     * a random frame. The two hazards are then placed according to hazardLayout.
     */
    private void spawnHazards() {
        for (int i = 0; i < diamondSprites.length; i++) {
            diamondSprites[i].setPosition(screenWidth2 + 2 * diamondSprites[0].getWidth() + i * (diamondSprites[0].getWidth() + 5), 120);
            diamondSprites[i].setFrame(Math.abs(rng.nextInt() % 4));
            diamondSprites[i].setVisible(true);
        }
        hazardSprites[0].setImage(logImage2, logImage2.getWidth(), logImage2.getHeight());
        hazardSprites[1].setImage(asImage, asImage.getWidth(), asImage.getHeight());
        // The hazards are shown only when the tree slot is hidden, but they are repositioned
        // either way.
        if (obstacleSprites[2].isVisible() == false) {
            hazardSprites[0].setVisible(true);
            hazardSprites[1].setVisible(true);
        }
        // yPoint is 20 px below the ground line. Layout 0 puts a log on the ground and the as
        // image at 120, layouts 1 and 2 use the as image in both slots, and layout 3 puts two logs
        // on the ground.
        int yPoint = 20 + groundY;
        if (hazardLayout == 0) {           
            hazardSprites[0].setPosition(screenWidth2 + 4 * diamondSprites[0].getWidth(),yPoint);
            hazardSprites[1].setPosition(screenWidth2 + 13* diamondSprites[0].getWidth(), 120);
            
        } else if (hazardLayout == 1) {
            hazardSprites[0].setImage(asImage, asImage.getWidth(), asImage.getHeight());        
            hazardSprites[0].setPosition(screenWidth2 + 4 * diamondSprites[0].getWidth(),yPoint-10);
            hazardSprites[1].setPosition(screenWidth2 + 13* diamondSprites[0].getWidth(), 110);         

        } else if (hazardLayout == 2) {
            hazardSprites[0].setImage(asImage, asImage.getWidth(), asImage.getHeight());          
            hazardSprites[0].setPosition(screenWidth2 + 4 * diamondSprites[0].getWidth(),yPoint-10);
            hazardSprites[1].setPosition(screenWidth2 + 13* diamondSprites[0].getWidth(),120);

        } else if (hazardLayout == 3) {
            hazardSprites[1].setImage(logImage2, logImage2.getWidth(), logImage2.getHeight());
            hazardSprites[0].setPosition(screenWidth2 + 4 * diamondSprites[0].getWidth(),yPoint);
            hazardSprites[1].setPosition(screenWidth2 +15*diamondSprites[0].getWidth(),yPoint);

        }
    }
   

    // lays out the 15 coin/diamond items for the current pattern
    private void placeCoins() {
        //to change image to coin or diamond properly 
        for (int i = 0; i < coinSprites.length; i++) {
            // Every slot goes back to the coin strip first, since an earlier pattern may have left
            // a diamond image in it.
            coinSprites[i].setImage(coinImage, coinImage.getWidth() / 4, coinImage.getHeight());
        }

        int coinxOffset;
        int coinyOffset;
        // Spacing is one coin frame width, a quarter of the strip, plus 2.
        coinxOffset = coinImage.getWidth() / 4 + 2;
        coinyOffset = coinImage.getHeight();

        int[] udx = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] udy = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int firstX1 = 0, firstY1 = 0;
        int secondX1 = 0, secondY1 = 0;
        int thirdX1 = 0, thirdY1 = 0;
        int fourthX1 = 0, fourthY1 = 0;
        int fifthX1 = 0, fifthY1 = 0;
        int sixthX1 = 0, sixthY1 = 0;
        int seventhX1 = 0, seventhY1 = 0;
        int eightX1 = 0, eightY1 = 0;
        int firstX3 = 0, firstY3 = 0;
        int secondX3 = 0, secondY3 = 0;
        int thirdX3 = 0, thirdY3 = 0;
        int fourthX3 = 0, fourthY3 = 0;
        int fifthX3 = 0, fifthY3 = 0;
        int sixthX3 = 0, sixthY3 = 0;
        int seventhX3 = 0, seventhY3 = 0;

        int upRes = 0;
        int upRes2 = 0;
        // Size units used to put coin groups over the raised platforms that the same pattern
        // places.
        int spriteHeight3 = 2 * upPlatformImage.getHeight();
        int spritwWidth2 = upPlatformSprites[0].getWidth() + 2 * platformImage.getWidth();
        int spriteWidth4 = 2 * upPlatformImage.getWidth();
        int spriteWidth5 = upPlatformSprites[0].getWidth();
        int spriteHeight5 = upPlatformSprites[0].getHeight() + 2 * platformImage.getHeight();



        // Patterns 3 and 4 put eight coins in a row above the raised platform. Seven more start 17
        // spacings on, lower by two raised-platform heights.
        if (currentPattern >= 3 && currentPattern <= 4) {
            firstX1 = screenHeight2 + upPlatformImage.getWidth() + obstacleGap ;
            firstY1 = itemBaseY - coinyOffset;
            secondX1 = firstX1 + coinxOffset;
            secondY1 = firstY1;
            thirdX1 = firstX1 + 2 * coinxOffset;
            thirdY1 = firstY1;
            fourthX1 = firstX1 + 3 * coinxOffset;
            fourthY1 = firstY1;
            fifthX1 = firstX1 + 4 * coinxOffset;
            fifthY1 = firstY1;
            sixthX1 = firstX1 + 5 * coinxOffset;
            sixthY1 = firstY1;
            seventhX1 = firstX1 + 6 * coinxOffset;
            seventhY1 = firstY1;
            eightX1 = firstX1 + 7 * coinxOffset;
            eightY1 = firstY1;

            firstX3 = firstX1 + 17 * coinxOffset;
            firstY3 = firstY1 + spriteHeight3;
            secondX3 = firstX1 + 18 * coinxOffset;
            secondY3 = firstY1 + spriteHeight3;
            thirdX3 = firstX1 + 19 * coinxOffset;
            thirdY3 = firstY1 + spriteHeight3;
            fourthX3 = firstX1 + 20 * coinxOffset;
            fourthY3 = firstY1 + spriteHeight3;
            fifthX3 = firstX1 + 21 * coinxOffset;
            fifthY3 = firstY1 + spriteHeight3;
            sixthX3 = firstX1 + 22 * coinxOffset;
            sixthY3 = firstY1 + spriteHeight3;
            seventhX3 = firstX1 + 23 * coinxOffset;
            seventhY3 = firstY1 + spriteHeight3;

            int[] xU1 = {firstX1, secondX1, thirdX1, fourthX1, fifthX1, sixthX1, seventhX1, eightX1, firstX3, secondX3, thirdX3, fourthX3, fifthX3, sixthX3, seventhX3};
            int[] yU1 = {firstY1, secondY1, thirdY1, fourthY1, fifthY1, sixthY1, seventhY1, eightY1, firstY3, secondY3, thirdY3, fourthY3, fifthY3, sixthY3, seventhY3};
            for (int i = 0; i < udx.length; i++) {
                udx[i] = xU1[i];
                udy[i] = yU1[i];
            }
        } else if (currentPattern >= 5 && currentPattern <= 7) {
            // Patterns 5 to 7 put coins over the two level platforms. Index 5 jumps by one
            // platform width plus two tiles to the second platform, and the last five drop by two
            // raised-platform heights.
            firstX1 = screenHeight2 + upPlatformImage.getWidth() + platformImage.getWidth() - 5;
            firstY1 = itemBaseY - coinyOffset;
            secondX1 = firstX1 + coinxOffset;
            secondY1 = firstY1;
            thirdX1 = firstX1 + 2 * coinxOffset;
            thirdY1 = firstY1;
            fourthX1 = firstX1 + 3 * coinxOffset;
            fourthY1 = firstY1;
            fifthX1 = firstX1 + 4 * coinxOffset;
            fifthY1 = firstY1;
            sixthX1 = firstX1 + spritwWidth2;
            sixthY1 = firstY1;
            seventhX1 = firstX1 + spritwWidth2 + coinxOffset;
            seventhY1 = firstY1;
            eightX1 = firstX1 + spritwWidth2 + coinxOffset * 2;
            eightY1 = firstY1;
            upRes2 = spritwWidth2 + coinxOffset * 3;

            firstX3 = firstX1 + upRes2;
            firstY3 = firstY1;
            secondX3 = firstX1 + upRes2 + coinxOffset;
            secondY3 = firstY1;
            thirdX3 = firstX1 + upPlatformSprites[0].getWidth() + spritwWidth2 + coinxOffset * 3;
            thirdY3 = firstY1 + spriteHeight3;
            fourthX3 = firstX1 + upPlatformSprites[0].getWidth() + spritwWidth2 + coinxOffset * 4;
            fourthY3 = firstY1 + spriteHeight3;
            fifthX3 = firstX1 + upPlatformSprites[0].getWidth() + spritwWidth2 + coinxOffset * 5;
            fifthY3 = firstY1 + spriteHeight3;
            sixthX3 = firstX1 + upPlatformSprites[0].getWidth() + spritwWidth2 + coinxOffset * 6;
            sixthY3 = firstY1 + spriteHeight3;
            seventhX3 = firstX1 + upPlatformSprites[0].getWidth() + spritwWidth2 + coinxOffset * 7;
            seventhY3 = firstY1 + spriteHeight3;
            int[] xU1 = {firstX1, secondX1, thirdX1, fourthX1, fifthX1, sixthX1, seventhX1, eightX1, firstX3, secondX3, thirdX3, fourthX3, fifthX3, sixthX3, seventhX3};
            int[] yU1 = {firstY1, secondY1, thirdY1, fourthY1, fifthY1, sixthY1, seventhY1, eightY1, firstY3, secondY3, thirdY3, fourthY3, fifthY3, sixthY3, seventhY3};

            for (int i = 0; i < udx.length; i++) {
                udx[i] = xU1[i];
                udy[i] = yU1[i];
            }
        } else if (currentPattern > 7) {
            // Patterns 8 and up switch the four top-row slots to diamonds on random frames, and
            // the other slots stay coins.
            for (int i = 0; i < 4; i++) {
                coinSprites[i].setImage(diamondImage, diamondImage.getWidth() / 4, diamondImage.getHeight());
                coinSprites[i].setFrame(Math.abs(rng.nextInt() % 4));
            }

            int baseX = screenHeight2 + upPlatformImage.getWidth() + 4 * (platformImage.getWidth()) + obstacleGap;
            // The top row sits just above y 75, the peak's top. The next two groups sit over the
            // flanking platforms, and the last three sit lower still.
            int baseY = 75 - coinSprites[0].getHeight();

            // top row
            firstX1 = baseX + 2 * coinxOffset;
            firstY1 = baseY;
            secondX1 = baseX + 3 * coinxOffset + 10;
            secondY1 = baseY;
            thirdX1 = baseX + 4 * coinxOffset + 20;
            thirdY1 = baseY;
            fourthX1 = baseX + 5 * coinxOffset + 30;
            fourthY1 = baseY;

            // lower platform on the left
            fifthX1 = baseX - spriteWidth5;
            fifthY1 = baseY + spriteHeight5;
            sixthX1 = baseX - spriteWidth5 + coinxOffset;
            sixthY1 = baseY + spriteHeight5;
            seventhX1 = baseX - spriteWidth5 + 2 * coinxOffset;
            seventhY1 = baseY + spriteHeight5;
            eightX1 = baseX - spriteWidth5 + 3 * coinxOffset;
            eightY1 = baseY + spriteHeight5;

            // lower platform on the right
            firstX3 = baseX + spriteWidth5 + coinxOffset * 5;
            firstY3 = baseY + spriteHeight5;
            secondX3 = baseX + spriteWidth5 + coinxOffset * 6;
            secondY3 = baseY + spriteHeight5;
            thirdX3 = baseX + spriteWidth5 + coinxOffset * 7;
            thirdY3 = baseY + spriteHeight5;
            fourthX3 = baseX + spriteWidth5 + coinxOffset * 8;
            fourthY3 = baseY + spriteHeight5;

            upRes = spriteWidth4 + spriteWidth5;
            fifthX3 = baseX + upRes;
            fifthY3 = baseY + spriteHeight5 + spriteHeight3;
            sixthX3 = baseX + upRes + coinxOffset;
            sixthY3 = baseY + spriteHeight5 + spriteHeight3;
            seventhX3 = baseX + upRes + 2 * coinxOffset;
            seventhY3 = baseY + spriteHeight5 + spriteHeight3;


            int[] xU1 = {firstX1, secondX1, thirdX1, fourthX1, fifthX1, sixthX1, seventhX1, eightX1, firstX3, secondX3, thirdX3, fourthX3, fifthX3, sixthX3, seventhX3};
            int[] yU1 = {firstY1, secondY1, thirdY1, fourthY1, fifthY1, sixthY1, seventhY1, eightY1, firstY3, secondY3, thirdY3, fourthY3, fifthY3, sixthY3, seventhY3};

            for (int i = 0; i < udx.length; i++) {
                udx[i] = xU1[i];
                udy[i] = yU1[i];
            }

        } else if (currentPattern > 0 && currentPattern < 3) {
            // Patterns 1 and 2 turn all fifteen slots into diamonds. Seven are spaced one frame
            // width plus 5 above the first step, and eight sit three coin heights higher above the
            // second.
            for (int i = 0; i < coinSprites.length; i++) {
                coinSprites[i].setImage(diamondImage, diamondImage.getWidth() / 4, diamondImage.getHeight());
                coinSprites[i].setFrame(Math.abs(rng.nextInt() % 4));
            }

            int coinxOffset2;
            int coinyOffset2;
            coinxOffset2 = coinImage.getWidth() / 4 + 5;
            coinyOffset2 = coinImage.getHeight();

            firstX1 = screenHeight2 + upPlatformImage.getWidth() + obstacleGap;
            firstY1 = itemBaseY - 10;
            secondX1 = firstX1 + coinxOffset2;
            secondY1 = firstY1;
            thirdX1 = firstX1 + 2 * coinxOffset2;
            thirdY1 = firstY1;
            fourthX1 = firstX1 + 3 * coinxOffset2;
            fourthY1 = firstY1;
            fifthX1 = firstX1 + 4 * coinxOffset2;
            fifthY1 = firstY1;
            sixthX1 = firstX1 + 5 * coinxOffset2;
            sixthY1 = firstY1;
            seventhX1 = firstX1 + 6 * coinxOffset2;
            seventhY1 = firstY1;
            eightX1 = firstX1 + 11 * coinxOffset2;
            eightY1 = firstY1 - 3 * coinyOffset2;

            firstX3 = firstX1 + 12 * coinxOffset2;
            firstY3 = firstY1 - 3 * coinyOffset2;
            secondX3 = firstX1 + 13 * coinxOffset2;
            secondY3 = firstY1 - 3 * coinyOffset2;
            thirdX3 = firstX1 + 14 * coinxOffset2;
            thirdY3 = firstY1 - 3 * coinyOffset2;
            fourthX3 = firstX1 + 15 * coinxOffset2;
            fourthY3 = firstY1 - 3 * coinyOffset2;
            fifthX3 = firstX1 + 16 * coinxOffset2;
            fifthY3 = firstY1 - 3 * coinyOffset2;
            sixthX3 = firstX1 + 17 * coinxOffset2;
            sixthY3 = firstY1 - 3 * coinyOffset2;
            seventhX3 = firstX1 + 18 * coinxOffset2;
            seventhY3 = firstY1 - 3 * coinyOffset2;


            int[] xU1 = {firstX1, secondX1, thirdX1, fourthX1, fifthX1, sixthX1, seventhX1, eightX1, firstX3, secondX3, thirdX3, fourthX3, fifthX3, sixthX3, seventhX3};
            int[] yU1 = {firstY1 - coinyOffset2, secondY1 - coinyOffset2, thirdY1 - coinyOffset2, fourthY1 - coinyOffset2, fifthY1 - coinyOffset2, sixthY1 - coinyOffset2, seventhY1 - coinyOffset2, eightY1, firstY3, secondY3, thirdY3, fourthY3, fifthY3, sixthY3, seventhY3};

            for (int i = 0; i < udx.length; i++) {
                udx[i] = xU1[i];
                udy[i] = yU1[i];
            }
        } else if (currentPattern == 0) {
            // Pattern 0 puts fifteen diamonds in one straight row, spaced one frame width plus 7,
            // at 10 px above itemBaseY.
            for (int i = 0; i < coinSprites.length; i++) {
                coinSprites[i].setImage(diamondImage, diamondImage.getWidth() / 4, diamondImage.getHeight());
                coinSprites[i].setFrame(Math.abs(rng.nextInt() % 4));
            }

            int coinxOffset3;
            int coinyOffset3;
            coinxOffset3 = coinImage.getWidth() / 4 + 7;
            coinyOffset3 = coinImage.getHeight();

            firstX1 = screenHeight2 + upPlatformImage.getWidth() + obstacleGap;
            firstY1 = itemBaseY - 10;
            secondX1 = firstX1 + coinxOffset3;
            secondY1 = firstY1;
            thirdX1 = firstX1 + 2 * coinxOffset3;
            thirdY1 = firstY1;
            fourthX1 = firstX1 + 3 * coinxOffset3;
            fourthY1 = firstY1;
            fifthX1 = firstX1 + 4 * coinxOffset3;
            fifthY1 = firstY1;
            sixthX1 = firstX1 + 5 * coinxOffset3;
            sixthY1 = firstY1;
            seventhX1 = firstX1 + 6 * coinxOffset3;
            seventhY1 = firstY1;
            eightX1 = firstX1 + 7 * coinxOffset3;
            eightY1 = firstY1;

            firstX3 = firstX1 + 8 * coinxOffset3;
            firstY3 = firstY1;
            secondX3 = firstX1 + 9 * coinxOffset3;
            secondY3 = firstY1;
            thirdX3 = firstX1 + 10 * coinxOffset3;
            thirdY3 = firstY1;
            fourthX3 = firstX1 + 11 * coinxOffset3;
            fourthY3 = firstY1;
            fifthX3 = firstX1 + 12 * coinxOffset3;
            fifthY3 = firstY1;
            sixthX3 = firstX1 + 13 * coinxOffset3;
            sixthY3 = firstY1;
            seventhX3 = firstX1 + 14 * coinxOffset3;
            seventhY3 = firstY1;


            int[] xU1 = {firstX1, secondX1, thirdX1, fourthX1, fifthX1, sixthX1, seventhX1, eightX1, firstX3, secondX3, thirdX3, fourthX3, fifthX3, sixthX3, seventhX3};
            int[] yU1 = {firstY1, secondY1, thirdY1, fourthY1, fifthY1, sixthY1, seventhY1, eightY1, firstY3, secondY3, thirdY3, fourthY3, fifthY3, sixthY3, seventhY3};

            for (int i = 0; i < udx.length; i++) {
                udx[i] = xU1[i];
                udy[i] = yU1[i];
            }
        }

        // Positions go to hidden slots in index order. Slots still visible keep their place, so
        // fewer than fifteen may be placed and the trailing positions are dropped.
        int j = 0;
        for (int i = 0; i < coinSprites.length; i++) {
            if (!(coinSprites[i] == null)) {
                if (coinSprites[i].isVisible() == false && j < 15) {
                    coinSprites[i].setVisible(true);
                    coinSprites[i].setPosition(udx[j], udy[j]);
                    j++;
                }
            }
        }
    }

    // lays out the cactus, log and tree obstacles for the current pattern
    private void placeObstacles() {

        // Places the cactus, log and tree for the current pattern.
        int resultHeight;
        int coinxOffset;
        int sum;

        int firstX, firstY;
        int secondX, secondY;
        int thirdX, thirdY;
        int firstX1, firstY1;

        // resultHeight is the cactus frame height plus 3 and resultHeight2 is the tree height.
        // coinxOffset here is one coin frame width with no gap and serves as a spacing unit.
        resultHeight = obstacleSprites[0].getHeight() + 3;
        int resultHeight2 = obstacleSprites[2].getHeight();

        coinxOffset = coinImage.getWidth() / 4;

        sum = upPlatformSprites[0].getWidth() + 2 * platformImage.getWidth();

        int[] udx = {0, 0, 0};
        int[] udy = {0, 0, 0};

        // Each pattern yields three positions. They go to the first hidden of cactus, log and tree
        // in that order, so if the cactus is still on screen the log takes the first position.
        if (currentPattern >= 3 && currentPattern <= 4) {
            firstX1 = screenHeight2 + upPlatformImage.getWidth() + obstacleGap;
            firstY1 = itemBaseY - upPlatformImage.getHeight();

            firstX = firstX1 + coinxOffset * 14;
            firstY = firstY1 + resultHeight2 + coinxOffset + 10;

            secondX = firstX1 + coinxOffset * 9;
            secondY = firstY1;

            thirdX = firstX1 + coinxOffset * 35;
            thirdY = firstY1 + resultHeight + coinxOffset + 7;

            int[] x = {firstX, secondX, thirdX};
            int[] y = {firstY, secondY, thirdY};

            for (int i = 0; i < udx.length; i++) {
                udx[i] = x[i];
                udy[i] = y[i];
            }
        } else if (currentPattern >= 5 && currentPattern <= 7) {

            firstX1 = screenHeight2 + upPlatformImage.getWidth() + platformImage.getWidth();
            firstY1 = itemBaseY - upPlatformImage.getHeight();

            firstX = firstX1 + coinxOffset * 8;
            firstY = firstY1 + 3;

            secondX = firstX1 + sum + coinxOffset * 8;
            secondY = firstY1;

            thirdX = firstX1 + upPlatformSprites[0].getWidth() + coinxOffset * 37;
            thirdY = firstY1 + resultHeight2 + 7;

            int[] x1 = {firstX, secondX, thirdX};
            int[] y1 = {firstY, secondY, thirdY};

            for (int i = 0; i < udx.length; i++) {
                udx[i] = x1[i];
                udy[i] = y1[i];
            }

        } else if (currentPattern > 7) {

            // Patterns 8 and up measure heights from y 75, the peak platform's top.
            firstX1 = screenHeight2 + upPlatformImage.getWidth() + 4 * (platformImage.getWidth()) + obstacleGap;
            firstX = firstX1 + 2 * upPlatformSprites[0].getWidth() + coinxOffset * 4;
            firstY = 75 + coinxOffset * 8 - 4;
            secondX = firstX1 + coinxOffset * 11;
            secondY = 75 + coinxOffset * 3 + 3;
            thirdX = firstX1 - coinxOffset * 4;
            thirdY = 75 + coinxOffset * 2 + 5;

            int[] x1 = {firstX, secondX, thirdX};
            int[] y1 = {firstY, secondY, thirdY};

            for (int i = 0; i < udx.length; i++) {
                udx[i] = x1[i];
                udy[i] = y1[i];
            }

        } else if (currentPattern > 0 && currentPattern < 3) {

            firstX1 = screenHeight2 + upPlatformImage.getWidth() + platformImage.getWidth() + obstacleGap;
            firstY1 = itemBaseY - upPlatformImage.getHeight();

            firstX = firstX1 + coinxOffset * 23;
            firstY = firstY1 - resultHeight / 2 - 5;
            secondX = firstX1 + coinxOffset * 8;
            secondY = firstY1;
            thirdX = firstX1 + coinxOffset * 45;
            thirdY = firstY1 + resultHeight + coinxOffset + 7;

            int[] x1 = {firstX, secondX, thirdX};
            int[] y1 = {firstY, secondY, thirdY};

            for (int i = 0; i < udx.length; i++) {
                udx[i] = x1[i];
                udy[i] = y1[i];
            }
        } else if (currentPattern == 0) {

            firstX1 = screenHeight2 + upPlatformImage.getWidth() + platformImage.getWidth() + obstacleGap;
            firstY1 = itemBaseY - upPlatformImage.getHeight();

            firstX = firstX1 - 2 * coinxOffset;
            firstY = firstY1 + resultHeight2 + coinxOffset + 10;
            secondX = firstX1 + coinxOffset * 12;
            secondY = firstY1 + resultHeight2 + coinxOffset + 10;
            thirdX = firstX1 + coinxOffset * 34;
            thirdY = firstY1 + resultHeight + coinxOffset + 10;

            int[] x1 = {firstX, secondX, thirdX};
            int[] y1 = {firstY, secondY, thirdY};

            for (int i = 0; i < udx.length; i++) {
                udx[i] = x1[i];
                udy[i] = y1[i];
            }
        }

        // At most three obstacles are placed, and a visible one keeps its place.
        int j = 0;
        for (int i = 0; i < obstacleSprites.length; i++) {
            if (!(obstacleSprites[i] == null)) {
                if (obstacleSprites[i].isVisible() == false && j < 3) {
                    obstacleSprites[i].setVisible(true);
                    obstacleSprites[i].setPosition(udx[j], udy[j]);
                    j++;
                }
            }
        }

    }

    /**
     * Keeps the larger of the stored best and this run's score, then rewrites the store so it
     * holds only that value. It runs on every death, whether or not the best changed.
     */
    private void saveBestScore() {
        if (bestScore < frameCounter) {
            bestScore = frameCounter;
        }
        this.scoreStore.open("BestScore");
        this.scoreList = this.scoreStore.readAllRecords();
        this.scoreStore.close();
        // A non-empty store is deleted as a whole rather than edited, so the record added below is
        // the only one and the constructor finds it at index 0.
        if (this.scoreList.size() > 0) {  
            String rsName = "BestScore";
            if (RecordStore.listRecordStores() != null) {
                try {
                    RecordStore.deleteRecordStore(BundleManager.rewriteDeleteRecordStore2(rsName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.scoreList.removeAllElements();
        }
        this.scoreStore.open("BestScore");
        // The score is stored as decimal text bytes and read back with Integer.parseInt.
        String str = String.valueOf(this.bestScore);
        byte[] buff = str.getBytes();
        try {
           // A failed write is only printed, and bestScore in memory keeps the new value.
           this.scoreStore.recordStore.addRecord(buff, 0, buff.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.scoreStore.close();
    }

    /**
     * The tick timer is created only if none exists, so repeated calls do not stack tasks. The
     * task repeats every 100 ms after a first delay of pendingRedraw ms.
     */
    public final void startTimer() {
        if (timer == null) {
            this.timer = new Timer();
            this.timerTask = new FrameTickTask(this);
            this.timer.schedule(this.timerTask, this.pendingRedraw, 100);
        }
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
     * startTimer builds a fresh one.
     */
    public final void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Acts only while the run lasts. Fire starts a jump if none is in progress and no power-up is
     * requested, measured from the lion's current y, so a jump from a raised platform goes higher
     * on screen. Key 6 or 'h' requests the power-up once the meter is exactly 80.
     */
    public final void handleGameKey(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        if (gameOver == false) {
            // The keyCode check keeps key 5, which getGameAction can map to FIRE, from starting a
            // jump.
            if (gameAction == GameCanvas.FIRE && keyCode != KEY_NUM5 && jumpPressed == false && powerRequested == false) {
                fallFrameState = 0;
                jumpStartY = lionSprite.getY();
                lionSprite.setFrame(0);
                jumping = true;
                jumpPressed = true;
                falling = false;
                soundStarted = 0;
            } else if (keyCode == KEY_NUM6 || (char) keyCode == 'h') {
                if (powerRequested == false && powerMeter == 80) {                  
                    System.out.println("6 pressed");
                    powerRequested = true;
                }
            }
        }
    }

    /**
     * Releases and repeats are ignored, so jumps come only from key presses.
     */
    public final void onKeyReleased(int keyCode) {
    }

    public final void onKeyRepeated(int keyCode) {
    }

    /**
     * Stops both sound channels, asks the MIDlet to clean up, and then tells the platform it has
     * ended. notifyDestroyed runs even when destroyApp throws.
     */
    public final void onExit() {
        this.stopMusic();
        this.stopSfx();
        try {
            midlet.destroyApp(false);
        } catch (Exception ex) {
            System.out.println("errrorrrrrr");
            ex.printStackTrace();
        }
        midlet.notifyDestroyed();
    }
}
