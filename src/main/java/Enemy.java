/*
 * Runs one enemy per instance. Each frame draw() calls update(), which moves a per-type state
 * machine forward (walker, flyer, shooter, falling stone) and then draws the chosen animation
 * frame from a shared sprite image. Frame geometry comes from GameCanvas2 tables indexed by
 * frameIndex, and update() recomputes frameIndex from spriteSet and frame, so drawing must follow
 * the update. Contact is checked both ways: hitsHero() reports when the hero's attack overlaps
 * this enemy, and the type branches set hero.damageFlash when the enemy's own frame rectangle
 * catches the hero. An enemy that leaves the visible area is marked removed and writes its
 * tileChar back into the canvas tile map.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Enemy
{
  /**
   * Shared owner: supplies the hero, the health counter, the tile map, the element list, sound
   * playback and the visibility test.
   */
  private GameCanvas2 canvas;
  int x;
  int y;
  int width;
  int height;
  /**
   * Horizontal gap between the enemy's centre and the hero's centre. It is positive when the enemy
   * is to the right of the hero.
   */
  int dxToHero;
  /**
   * Vertical gap between top edges (enemy y minus hero posY), not between centres.
   */
  int dyToHero;
  /**
   * Facing and walking sign, used as +1 or -1. A value of 1 selects the mirrored sprite and the
   * mirrored frame offsets.
   */
  byte direction;
  byte type;
  byte state;
  /**
   * Set when the enemy is finished. Nothing in this class resets it, so the owner is expected to
   * drop the object once it is set.
   */
  boolean removed;
  boolean dying;
  boolean active;
  /**
   * Direction of the ping-pong walk animation; true while frames count down.
   */
  boolean reversing;
  /**
   * Distance walked from the patrol start, kept within the patrol range. Type 5 reuses it to hold
   * the stone's centre x.
   */
  private int patrolOffset;
  /**
   * Pause counter at each patrol end; 0 means walking.
   */
  private int waitCount;
  private int startX;
  private int startY;
  private int timer;
  /**
   * Hit threshold: the enemy starts dying once accumulated damage reaches this value.
   */
  public byte health;
  /**
   * Damage taken so far, increased by hitDamage on each update where hitsHero() is true.
   */
  public byte damage;
  private byte imageIndex;
  private byte transform;
  public byte frame;
  /**
   * Update counter used to pace animation and attacks, and also as the dying timer.
   */
  public byte tick;
  private byte frameIndex;
  public byte attackCount;
  public byte speedX;
  public byte speedY;
  public byte spriteSet;
  /**
   * Set by hitsHero() before it returns true: 2 for hero states 6 and 12, 1 for state 10.
   */
  private byte hitDamage;
  public static byte enemyCount = 0;
  public short score;
  private byte delay;
  /**
   * Counts dying updates. Odd values skip drawing, so the sprite flickers.
   */
  private byte blinkCount;
  int tileX;
  int tileY;
  char tileChar;
  /**
   * Shared by all enemies and indexed by imageIndex. Slots stay null for levels that do not load
   * them.
   */
  public static Image[] images;
  int distX;
  int distY;
  public static int tanMax = 14666;
  static final int[] TAN_TABLE = { 0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 45, 49, 54, 59, 63, 68, 73, 78, 83, 88, 93, 98, 103, 108, 113, 119, 124, 130, 136, 141, 147, 153, 159, 166, 172, 179, 185, 192, 200, 207, 214, 222, 230, 238, 247, 256, 265, 274, 284, 294, 305, 316, 327, 339, 352, 365, 379, 394, 409, 426, 443, 461, 481, 502, 524, 548, 574, 603, 633, 666, 703, 743, 787, 837, 892, 955, 1026, 1108, 1204, 1317, 1451, 1616, 1821, 2084, 2435, 2926, 3660, 4884, 7330, 14666 };
  public static int calcX;
  public static int calcY;
  public static int calcAngle;
  static final short[] SIN_TABLE = { 0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, 127, 131, 135, 139, 143, 146, 150, 154, 157, 161, 164, 167, 171, 174, 177, 181, 184, 187, 190, 193, 196, 198, 201, 204, 207, 209, 212, 214, 217, 219, 221, 223, 226, 228, 230, 232, 233, 235, 237, 238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251, 252, 252, 253, 254, 254, 255, 255, 255, 255, 255, 256 };

  /**
   * Stores the spawn data. The casts to byte keep only the low 8 bits, so values outside -128..127
   * wrap around. tileX, tileY and tileChar say which map cell to restore when the enemy is
   * removed.
   */
  public Enemy(int x, int y, int width, int height, int direction, int health, int type, int imageIndex, int spriteSet, GameCanvas2 canvas, int tileX, int tileY, char tileChar)
  {
    this.canvas = canvas;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.direction = (byte)direction;
    this.type = (byte)type;
    this.imageIndex = (byte)imageIndex;
    this.spriteSet = (byte)spriteSet;
    this.health = (byte)health;
    this.tileX = tileX;
    this.tileY = tileY;
    this.tileChar = tileChar;
  }

  /**
   * Needs GameCanvas2.level to be set first, because the level decides which slots get filled. All
   * loads share one try block, so a failed load leaves that slot and every later slot null.
   */
  public static void loadImages()
  {
    try
    {
      images = new Image[6];
      // Slot 0 is skipped on level 1. Slots 1 and 5 load only on level 4, and slot 4 only on level
      // 5.
      if (GameCanvas2.level != 1)
        images[0] = Image.createImage(BundleManager.rewriteResource1("/enemy_1.png"));
      images[2] = Image.createImage(BundleManager.rewriteResource1("/enemy_3.png"));
      images[3] = Image.createImage(BundleManager.rewriteResource1("/enemy_4.png"));
      if (GameCanvas2.level == 4)
      {
        images[1] = Image.createImage(BundleManager.rewriteResource1("/enemy_2.png"));
        images[5] = Image.createImage(BundleManager.rewriteResource1("/FallingStone.png"));
      }
      if (GameCanvas2.level == 5)
        images[4] = Image.createImage(BundleManager.rewriteResource1("/enemy_5.png"));
    }
    catch (Exception e)
    {
      System.out.println("Error in Enemy Image Creation :" + e.toString());
    }
  }

  /**
   * Runs one step of the behaviour chosen by type, then updates the facing transform, frameIndex
   * and blink timer, and finally the off-screen removal.
   */
  private void update(Graphics graphics)
  {
    try
    {
      byte nextFrame;
      switch (this.type)
      {
      case 0:
        this.dxToHero = (this.x + (this.width >> 1) - (this.canvas.hero.posX + (this.canvas.hero.width >> 1)));
        this.dyToHero = (this.y - this.canvas.hero.posY);
        if (this.dying)
        {
          this.frame = 3;
          this.tick = (byte)(this.tick + 1);
          if (this.tick > 8)
            this.removed = true;
        }
        else
        {
          // Called before the engage test so the hero never overlaps the body while the distances
          // are being read.
          pushHeroAside();
          // Engage while the hero is within one enemy height vertically and one hero width
          // horizontally, and actions are enabled. Otherwise the enemy patrols.
          if ((Math.abs(this.dyToHero) < this.height) && (Math.abs(this.dxToHero) < this.canvas.hero.width) && (GameCanvas2.actionEnabled))
          {
            this.direction = (byte)(this.dxToHero > 0 ? -1 : 1);
            this.tick = (byte)(this.tick + 1);
            if (this.tick > 2)
            {
              this.tick = 0;
              // Once tick passes 2, the frame toggles between 1 and 2, which gives one change
              // every third update. The strike is tested only on the swing to 2.
              this.frame = (byte)(this.frame == 2 ? 1 : 2);
              if (this.frame == 2)
              {
                this.attackCount = (byte)(this.attackCount + 1);
                this.tick = 0;
                if ((this.frame == 2) && (GameCanvas2.actionEnabled) && (!this.canvas.hero.damageFlash) && (GameCanvas2.intersects(this.canvas.hero.posX, this.canvas.hero.posY, this.canvas.hero.width << 1, this.canvas.hero.height, this.x + (this.direction > 0 ? GameCanvas2.mirroredFrameOffsets[(this.frameIndex * 2)] : GameCanvas2.frameOffsets[(this.frameIndex * 2)]), this.y + (this.direction > 0 ? GameCanvas2.mirroredFrameOffsets[(this.frameIndex * 2 + 1)] : GameCanvas2.frameOffsets[(this.frameIndex * 2 + 1)]), GameCanvas2.frameRects[(this.frameIndex * 4 + 2)] + 5, GameCanvas2.frameRects[(this.frameIndex * 4 + 3)])))
                {
                  this.attackCount = (byte)(this.attackCount + 1);
                  // This is the only type whose strike also takes 50 from the canvas health. Types
                  // 3 and 2 only set damageFlash.
                  this.canvas.health -= 50;
                  this.canvas.hero.damageFlash = true;
                }
              }
            }
          }
          else
          {
            // Walks 3 px (24>>3) per update until patrolOffset reaches ±48. Example: starting from
            // 0, the 16th step reaches 48 and the pause branch takes over.
            if ((Math.abs(this.patrolOffset) < 24 << 1) && (this.waitCount == 0))
            {
              this.patrolOffset += (24 >> 3) * this.direction;
              this.x += (24 >> 3) * this.direction;
              if (this.reversing)
              {
                if (this.frame > 0)
                  nextFrame = (byte)(this.frame - 1);
                else
                  nextFrame = 2;
                this.frame = nextFrame;
                this.frame = ((byte)((this.frame >= 1) && (this.frame <= 2) ? 0 : this.frame));
                if (this.frame <= 0)
                  this.reversing = false;
              }
              else
              {
                if (this.frame < 2)
                  nextFrame = (byte)(this.frame + 1);
                else
                  nextFrame = 0;
                this.frame = nextFrame;
                this.frame = ((byte)((this.frame >= 1) && (this.frame <= 1) ? 2 : this.frame));
                if (this.frame >= 2)
                  this.reversing = true;
              }
            }
            else
            {
              // Pause: every third update toggles frame 0/1 and counts waitCount 1, 2, 3, 4, then
              // back to 0.
              this.tick = (byte)(this.tick + 1);
              // while waiting between patrol legs the hit check is skipped
              if (this.tick <= 2)
                break;
              this.tick = 0;
              this.frame = (byte)(this.frame == 1 ? 0 : 1);
              if (this.waitCount > 3)
                this.waitCount = 0;
              else
                this.waitCount += 1;
              if (this.waitCount == 0)
              {
                // On leaving the pause the enemy turns and steps 6 px (24>>2). Example:
                // patrolOffset 48 with direction +1 becomes direction -1 and offset 42, which is
                // below 48, so walking resumes.
                this.direction = (byte)(this.direction * -1);
                this.patrolOffset += (24 >> 2) * this.direction;
                this.x += (24 >> 2) * this.direction;
              }
            }
          }
          // When the hero's attack lands, damage grows and a GameElement spawns 20 px right of x.
          // The element spawns on every hit, fatal or not. Frame and tick reset so the dying
          // animation starts fresh.
          if (hitsHero())
          {
            this.damage = (byte)(this.damage + this.hitDamage);
            if (this.damage >= this.health)
            {
              this.dying = true;
              this.frame = 0;
              this.tick = 0;
              this.canvas.playSound(3);
            }
            this.canvas.addElement(new GameElement(this.x + 20, this.y, 0, 0, 0, 0, false, 1, 0, 0, this.canvas));
          }
        }
        break;
      // Same walker as type 0 with different pacing. The attack toggles 4/5 once tick passes 4,
      // the strike is tested on frame 4, the hero box is not doubled, and the dying frame is 6.
      case 3:
        this.dxToHero = (this.x + (this.width >> 1) - (this.canvas.hero.posX + (this.canvas.hero.width >> 1)));
        this.dyToHero = (this.y - this.canvas.hero.posY);
        if (this.dying)
        {
          this.frame = 6;
          this.tick = (byte)(this.tick + 1);
          if (this.tick > 8)
            this.removed = true;
        }
        else
        {
          pushHeroAside();
          if ((Math.abs(this.dyToHero) < this.height) && (Math.abs(this.dxToHero) < this.canvas.hero.width) && (GameCanvas2.actionEnabled))
          {
            this.direction = (byte)(this.dxToHero > 0 ? -1 : 1);
            this.tick = (byte)(this.tick + 1);
            if (this.tick > 4)
            {
              this.tick = 0;
              this.frame = (byte)(this.frame == 5 ? 4 : 5);
              if (this.frame == 4)
              {
                this.attackCount = (byte)(this.attackCount + 1);
                this.tick = 0;
                if ((GameCanvas2.actionEnabled) && (!this.canvas.hero.damageFlash) && (GameCanvas2.intersects(this.canvas.hero.posX, this.canvas.hero.posY, this.canvas.hero.width, this.canvas.hero.height, this.x + (this.direction > 0 ? GameCanvas2.mirroredFrameOffsets[(this.frameIndex * 2)] : GameCanvas2.frameOffsets[(this.frameIndex * 2)]), this.y + (this.direction > 0 ? GameCanvas2.mirroredFrameOffsets[(this.frameIndex * 2 + 1)] : GameCanvas2.frameOffsets[(this.frameIndex * 2 + 1)]), GameCanvas2.frameRects[(this.frameIndex * 4 + 2)], GameCanvas2.frameRects[(this.frameIndex * 4 + 3)])))
                {
                  this.attackCount = (byte)(this.attackCount + 1);
                  this.canvas.hero.damageFlash = true;
                }
              }
            }
          }
          else
          {
            if ((Math.abs(this.patrolOffset) < 24 << 1) && (this.waitCount == 0))
            {
              this.patrolOffset += (24 >> 3) * this.direction;
              this.x += (24 >> 3) * this.direction;
              if (this.reversing)
              {
                if (this.frame > 0)
                  nextFrame = (byte)(this.frame - 1);
                else
                  nextFrame = 3;
                this.frame = nextFrame;
                // Frames run 0, 3, 2, 1, 0, 3, …. Counting up, 1 and 2 are remapped to 3. Counting
                // down passes through 2 and 1 until 0 clears reversing.
                this.frame = ((byte)((this.frame >= 3) && (this.frame <= 3) ? 0 : this.frame));
                if (this.frame <= 0)
                  this.reversing = false;
              }
              else
              {
                if (this.frame < 3)
                  nextFrame = (byte)(this.frame + 1);
                else
                  nextFrame = 0;
                this.frame = nextFrame;
                this.frame = ((byte)((this.frame >= 1) && (this.frame <= 2) ? 3 : this.frame));
                if (this.frame >= 3)
                  this.reversing = true;
              }
            }
            else
            {
              this.tick = (byte)(this.tick + 1);
              // while waiting between patrol legs the hit check is skipped
              if (this.tick <= 2)
                break;
              this.tick = 0;
              this.frame = (byte)(this.frame == 1 ? 0 : 1);
              if (this.waitCount > 3)
                this.waitCount = 0;
              else
                this.waitCount += 1;
              if (this.waitCount == 0)
              {
                this.direction = (byte)(this.direction * -1);
                this.patrolOffset += (24 >> 2) * this.direction;
                this.x += (24 >> 2) * this.direction;
              }
            }
          }
          if (hitsHero())
          {
            this.damage = (byte)(this.damage + this.hitDamage);
            if (this.damage >= this.health)
            {
              this.dying = true;
              this.frame = 0;
              this.tick = 0;
              this.canvas.playSound(3);
            }
            this.canvas.addElement(new GameElement(this.x + 20, this.y, 0, 0, 0, 0, false, 1, 0, 0, this.canvas));
          }
        }
        break;
      // Flyer that never patrols. It moves 6 px per update along direction, cycles frames 0..5,
      // and swoops when the hero is near.
      case 1:
        if (this.dying)
        {
          // The dying timer keeps tick from before the hit. When the hit is fatal, tick is reset
          // to 0 and removal comes on the second dying update.
          this.frame = 2;
          this.tick = (byte)(this.tick + 1);
          if (this.tick > 1)
            this.removed = true;
        }
        else
        {
          this.dxToHero = (this.x + (this.width >> 1) - (this.canvas.hero.posX + (this.canvas.hero.width >> 1)));
          this.dyToHero = (this.y - this.canvas.hero.posY);
          if (this.frame < 5)
            nextFrame = (byte)(this.frame + 1);
          else
            nextFrame = 0;
          this.frame = nextFrame;
          this.x += 6 * this.direction;
          if (Math.abs(this.dxToHero) <= this.canvas.hero.width * 2)
          {
            // The product is positive when the hero lies ahead in the direction of travel.
            // Example: direction +1 with dxToHero -10 gives 10.
            if (this.dxToHero * -this.direction > 0)
            {
              // Aims at a point one eighth of the hero's height below its top. Only speedY is
              // applied here; horizontal motion stays at 6*direction. The frame then advances a
              // second time in this update.
              if (!moveToward(this.x, this.y, this.canvas.hero.posX + (this.canvas.hero.width >> 1), this.canvas.hero.posY + (this.canvas.hero.height >> 3), 2))
              {
                if (this.frame < 5)
                  nextFrame = (byte)(this.frame + 1);
                else
                  nextFrame = 0;
                this.frame = nextFrame;
                this.y += this.speedY;
              }
              if ((!this.canvas.hero.damageFlash) && (GameCanvas2.intersects(this.canvas.hero.posX, this.canvas.hero.posY, this.canvas.hero.width, this.canvas.hero.height, this.x + (this.direction > 0 ? GameCanvas2.mirroredFrameOffsets[(this.frameIndex * 2)] : GameCanvas2.frameOffsets[(this.frameIndex * 2)]), this.y + (this.direction > 0 ? GameCanvas2.mirroredFrameOffsets[(this.frameIndex * 2 + 1)] : GameCanvas2.frameOffsets[(this.frameIndex * 2 + 1)]), GameCanvas2.frameRects[(this.frameIndex * 4 + 2)], GameCanvas2.frameRects[(this.frameIndex * 4 + 3)])))
              {
                // Frame 4 is forced when the flyer touches the hero, so the contact frame shows.
                this.frame = 4;
                this.canvas.hero.damageFlash = true;
              }
            }
            else if ((this.dxToHero * -this.direction < 0) && (this.dyToHero < this.height) && (!moveToward(this.x, this.y, this.canvas.hero.posX + (this.canvas.hero.width >> 1), this.canvas.hero.posY - (this.canvas.hero.height >> 2), 2)))
              this.y += this.speedY;
          }
          if (hitsHero())
          {
            this.damage = (byte)(this.damage + this.hitDamage);
            if (this.damage >= this.health)
            {
              this.dying = true;
              this.frame = 0;
              this.tick = 0;
              this.canvas.playSound(3);
            }
            this.canvas.addElement(new GameElement(this.x + 20, this.y, 0, 0, 0, 0, false, 1, 0, 0, this.canvas));
            // Unlike the walkers, this type always starts dying after one hit, whatever its damage
            // total. The break skips the edge bounce.
            this.dying = true;
            break;
          }
          // Turns back at the world edges: x below 0 while moving left, or the right edge past
          // worldWidth while moving right.
          if (((this.x < 0) && (this.direction < 0)) || ((this.x + this.width > GameCanvas2.worldWidth) && (this.direction > 0)))
            this.direction = ((byte)(this.direction * -1));
        }
        break;
      // Walker like type 0, but with a patrol range of only ±24 (8 steps), an engage height of
      // twice its own, a doubled strike box width, and a pause toggle between frames 1 and 2.
      case 2:
        this.dxToHero = (this.x + (this.width >> 1) - (this.canvas.hero.posX + (this.canvas.hero.width >> 1)));
        this.dyToHero = (this.y - this.canvas.hero.posY);
        if (this.dying)
        {
          this.frame = 3;
          this.tick = (byte)(this.tick + 1);
          if (this.tick > 8)
            this.removed = true;
        }
        else
        {
          pushHeroAside();
          if ((Math.abs(this.dyToHero) < this.height * 2) && (Math.abs(this.dxToHero) < this.canvas.hero.width) && (GameCanvas2.actionEnabled))
          {
            this.direction = (byte)(this.dxToHero > 0 ? -1 : 1);
            this.tick = (byte)(this.tick + 1);
            if (this.tick > 2)
            {
              this.tick = 0;
              this.frame = (byte)(this.frame == 2 ? 1 : 2);
              if (this.frame == 2)
              {
                this.attackCount = (byte)(this.attackCount + 1);
                this.tick = 0;
                if ((this.frame == 2) && (GameCanvas2.actionEnabled) && (!this.canvas.hero.damageFlash) && (GameCanvas2.intersects(this.canvas.hero.posX, this.canvas.hero.posY, this.canvas.hero.width << 1, this.canvas.hero.height, this.x + (this.direction > 0 ? GameCanvas2.mirroredFrameOffsets[(this.frameIndex * 2)] : GameCanvas2.frameOffsets[(this.frameIndex * 2)]), this.y + (this.direction > 0 ? GameCanvas2.mirroredFrameOffsets[(this.frameIndex * 2 + 1)] : GameCanvas2.frameOffsets[(this.frameIndex * 2 + 1)]), GameCanvas2.frameRects[(this.frameIndex * 4 + 2)] * 2, GameCanvas2.frameRects[(this.frameIndex * 4 + 3)])))
                {
                  this.attackCount = (byte)(this.attackCount + 1);
                  this.canvas.hero.damageFlash = true;
                }
              }
            }
          }
          else
          {
            if ((Math.abs(this.patrolOffset) < 24) && (this.waitCount == 0))
            {
              this.patrolOffset += (24 >> 3) * this.direction;
              this.x += (24 >> 3) * this.direction;
              if (this.reversing)
              {
                if (this.frame > 0)
                  nextFrame = (byte)(this.frame - 1);
                else
                  nextFrame = 2;
                this.frame = nextFrame;
                this.frame = ((byte)((this.frame >= 1) && (this.frame <= 2) ? 0 : this.frame));
                if (this.frame <= 0)
                  this.reversing = false;
              }
              else
              {
                if (this.frame < 2)
                  nextFrame = (byte)(this.frame + 1);
                else
                  nextFrame = 0;
                this.frame = nextFrame;
                this.frame = ((byte)((this.frame >= 1) && (this.frame <= 1) ? 2 : this.frame));
                if (this.frame >= 2)
                  this.reversing = true;
              }
            }
            else
            {
              this.tick = (byte)(this.tick + 1);
              // while waiting between patrol legs the hit check is skipped
              if (this.tick <= 2)
                break;
              this.tick = 0;
              this.frame = (byte)(this.frame == 2 ? 1 : 2);
              if (this.waitCount > 3)
                this.waitCount = 0;
              else
                this.waitCount += 1;
              if (this.waitCount == 0)
              {
                this.direction = (byte)(this.direction * -1);
                this.patrolOffset += (24 >> 2) * this.direction;
                this.x += (24 >> 2) * this.direction;
              }
            }
          }
          if (hitsHero())
          {
            this.damage = (byte)(this.damage + this.hitDamage);
            if (this.damage >= this.health)
            {
              this.dying = true;
              this.frame = 0;
              this.tick = 0;
              this.canvas.playSound(3);
            }
            this.canvas.addElement(new GameElement(this.x + 20, this.y, 0, 0, 0, 0, false, 1, 0, 0, this.canvas));
          }
        }
        break;
      // Stationary shooter. It always turns toward the hero and fires when the hero is within one
      // enemy height and two hero widths.
      case 4:
        this.dxToHero = (this.x + (this.width >> 1) - (this.canvas.hero.posX + (this.canvas.hero.width >> 1)));
        this.dyToHero = (this.y - this.canvas.hero.posY);
        if (this.dying)
        {
          this.frame = 6;
          this.tick = (byte)(this.tick + 1);
          if (this.tick > 8)
            this.removed = true;
        }
        else
        {
          pushHeroAside();
          this.direction = (byte)(this.dxToHero > 0 ? -1 : 1);
          if ((Math.abs(this.dyToHero) < this.height) && (Math.abs(this.dxToHero) < this.canvas.hero.width * 2) && (GameCanvas2.actionEnabled))
          {
            this.direction = (byte)(this.dxToHero > 0 ? -1 : 1);
            this.tick = (byte)(this.tick + 1);
            // Once tick passes 6 the frame toggles 5/6. On 6 a GameElement spawns 54 px ahead when
            // facing right, or 26 px behind x when facing left. Its speed is scaled from
            // GameCanvas2.cos(0) and sin(0) by 24 >> 9, with x signed by direction.
            if (this.tick > 6)
            {
              this.tick = 0;
              this.frame = (byte)(this.frame == 6 ? 5 : 6);
              if (this.frame == 6)
              {
                this.attackCount = (byte)(this.attackCount + 1);
                this.tick = 0;
                this.canvas.addElement(new GameElement(this.x + (this.direction > 0 ? 54 : -26), this.y + 16, 3, 3, (24 * GameCanvas2.cos(0) >> 9) * this.direction, 24 * GameCanvas2.sin(0) >> 9, false, 0, 0, 0, this.canvas));
              }
            }
          }
          // This runs after the toggle above, so a frame of 6 wraps to 0 and 5 becomes 6 by the
          // end of the update.
          if (this.frame < 6)
            nextFrame = (byte)(this.frame + 1);
          else
            nextFrame = 0;
          this.frame = nextFrame;
          if (hitsHero())
          {
            this.damage = (byte)(this.damage + this.hitDamage);
            if (this.damage >= this.health)
            {
              this.dying = true;
              this.frame = 0;
              this.tick = 0;
              this.canvas.playSound(3);
            }
            this.canvas.addElement(new GameElement(this.x + 20, this.y, 0, 0, 0, 0, false, 1, 0, 0, this.canvas));
          }
        }
        break;
      // Falling stone. It drops 18 px per update while the shared stoneFalling flag is set, and it
      // is handed to canvas.handleStone on each update where the hero's attack does not reach it.
      case 5:
        if (this.dying)
        {
          // tick is never changed for this type, so the frame advances on every dying update. From
          // frame 0 it reaches 3 on the third update, which clears stoneFalling and removes the
          // stone.
          if (this.tick == 0)
          {
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 2)
            {
              this.frame = 0;
              GameCanvas2.stoneFalling = false;
              this.removed = true;
            }
          }
        }
        else
        {
          if (GameCanvas2.stoneFalling)
          {
            this.y += 18;
            this.patrolOffset = (this.x + (this.width >> 1));
          }
          if (hitsHero())
          {
            this.dying = true;
          }
          else
          {
            this.canvas.handleStone(this);
            // A stone that touches a hero not already flashing sets damageFlash and breaks at
            // once.
            if ((!this.canvas.hero.damageFlash) && (GameCanvas2.intersects(this.canvas.hero.posX, this.canvas.hero.posY, this.canvas.hero.width, this.canvas.hero.height, this.x + (this.direction == 1 ? GameCanvas2.mirroredFrameOffsets[(this.frameIndex * 2)] : GameCanvas2.frameOffsets[(this.frameIndex * 2)]), this.y + (this.direction == 1 ? GameCanvas2.mirroredFrameOffsets[(this.frameIndex * 2 + 1)] : GameCanvas2.frameOffsets[(this.frameIndex * 2 + 1)]), GameCanvas2.frameRects[(this.frameIndex * 4 + 2)], GameCanvas2.frameRects[(this.frameIndex * 4 + 3)])))
            {
              this.canvas.hero.damageFlash = true;
              this.dying = true;
            }
          }
        }
        break;
      }
      // The branches above test direction > 0, while this test and draw() use direction == 1. The
      // two agree only while direction stays ±1.
      if (this.direction == 1)
        this.transform = Sprite.TRANS_MIRROR;
      else
        this.transform = Sprite.TRANS_NONE;
      // frameStart gives the first global frame of the sprite set. frameRects holds 4 values per
      // frame (x, y, width, height within the image), and each offsets table holds 2 per frame.
      this.frameIndex = (byte)(GameCanvas2.frameStart[this.spriteSet] + this.frame);
      if (this.dying)
      {
        // Removes any dying enemy after 51 dying updates at most, even if its type's own timer has
        // not finished.
        this.blinkCount = (byte)(this.blinkCount + 1);
        if (this.blinkCount > 50)
          this.removed = true;
      }
    }
    catch (Exception e)
    {
      System.out.println("err in Enemy update in " + this.type + " type>>" + e);
    }
    // This runs outside the try block, so it applies even after an exception. Restoring tileChar
    // puts the enemy's marker back into the map cell it came from.
    if (!this.removed)
      if (!this.canvas.isVisible(this.x, this.y, this.width, this.height))
      {
        this.removed = true;
        this.canvas.tileMap[this.tileY][this.tileX] = this.tileChar;
      }
  }

  /**
   * The update always runs first, so update state changes even on frames where the blink skips
   * drawing. Anchor 0 is treated as TOP|LEFT by MIDP Graphics.
   */
  public void draw(Graphics graphics)
  {
    try
    {
      update(graphics);
      if (this.blinkCount % 2 == 0)
        graphics.drawRegion(images[this.imageIndex], GameCanvas2.frameRects[(this.frameIndex * 4)], GameCanvas2.frameRects[(this.frameIndex * 4 + 1)], GameCanvas2.frameRects[(this.frameIndex * 4 + 2)], GameCanvas2.frameRects[(this.frameIndex * 4 + 3)], this.transform, this.x + (this.direction == 1 ? GameCanvas2.mirroredFrameOffsets[(this.frameIndex * 2)] : GameCanvas2.frameOffsets[(this.frameIndex * 2)]), this.y + (this.direction == 1 ? GameCanvas2.mirroredFrameOffsets[(this.frameIndex * 2 + 1)] : GameCanvas2.frameOffsets[(this.frameIndex * 2 + 1)]), 0);
    }
    catch (Exception e)
    {
      System.out.println("err in Enemy in type>>" + this.type + " frame>>" + this.frame + " draw>>" + e);
    }
  }

  /**
   * Despite its name, this reports whether the hero's current attack reaches this enemy. A hit can
   * count again on each update while the hero's frame still qualifies. States other than 6, 10 and
   * 12 never hit.
   */
  public boolean hitsHero()
  {
    switch (this.canvas.hero.state)
    {
    case 6:
      // State 6 uses the hero's own body box: x edges are inclusive and y edges strict, and it
      // applies from hero frame 6 onward.
      if ((this.canvas.hero.frame > 5) && (this.canvas.hero.posX + this.canvas.hero.width >= this.x) && (this.canvas.hero.posX <= this.x + this.width) && (this.canvas.hero.posY + this.canvas.hero.height > this.y) && (this.canvas.hero.posY < this.y + this.height))
      {
        this.hitDamage = 2;
        return true;
      }
      break;
    case 10:
      // State 10 hits only on hero frame 3. The box is two hero widths wide, just right of the
      // hero when facing > 0 and otherwise ending at posX. Both boxes are raised 12 px, so the
      // shift cancels.
      if ((this.canvas.hero.frame == 3) && (GameCanvas2.intersects(this.canvas.hero.facing > 0 ? this.canvas.hero.posX + this.canvas.hero.width : this.canvas.hero.posX - (this.canvas.hero.width << 1), this.canvas.hero.posY - 12, this.canvas.hero.width << 1, this.canvas.hero.height, this.x, this.y - 12, this.width, this.height)))
      {
        this.hitDamage = 1;
        return true;
      }
      break;
    case 12:
      if ((this.canvas.hero.frame > 5) && (GameCanvas2.intersects(this.canvas.hero.facing > 0 ? this.canvas.hero.posX + this.canvas.hero.width : this.canvas.hero.posX - (this.canvas.hero.width << 1), this.canvas.hero.posY - 12, this.canvas.hero.width << 1, this.canvas.hero.height, this.x, this.y - 12, this.width, this.height)))
      {
        this.hitDamage = 2;
        System.out.println("canvas.hero.state           >>" + this.canvas.hero.state);
        return true;
      }
    }
    return false;
  }

  /**
   * Keeps the hero out of the enemy's body by snapping hero.posX to the nearer side. Example:
   * enemy x=100, width=40, hero posX=95, width=20 puts the hero at 80. Hero state 6 is exempt, so
   * that state can overlap the body.
   */
  private void pushHeroAside()
  {
    switch (this.canvas.hero.state)
    {
    case 6:
      break;
    default:
      if (GameCanvas2.actionEnabled)
        if (GameCanvas2.intersects(this.canvas.hero.posX, this.canvas.hero.posY, this.canvas.hero.width, this.canvas.hero.height, this.x, this.y, this.width, this.height))
          if (this.canvas.hero.posX < this.x)
            this.canvas.hero.posX = (this.x - this.canvas.hero.width);
          else
            this.canvas.hero.posX = (this.x + this.width);
      break;
    }
  }

  // Returns true once within one step of the target; otherwise sets the speed towards it and returns false.
  private boolean moveToward(int fromX, int fromY, int toX, int toY, int step)
  {
    // Works on absolute distances first. The sign of each speed component is chosen later from the
    // relative positions.
    this.distX = Math.abs(fromX - toX);
    this.distY = Math.abs(fromY - toY);
    // The arrival window is the previous speed times step. Both speeds start at 0, so the first
    // call returns true only at the exact target. Example: speedX=6, speedY=4, step 2 accepts
    // distances up to 12 and 8.
    if ((this.distX <= Math.abs(this.speedX * step)) && (this.distY <= Math.abs(this.speedY * step)))
    {
      return true;
    }
    this.speedX = 0;
    this.speedY = 0;
    // Speeds are chosen from the distance ratio. Equal distances give 3*step on both axes. If one
    // axis dominates, the pair is 3:2 when the other axis exceeds a tenth of it, 4:1 when the
    // other is smaller but nonzero, and 4:0 when it is zero. Example: distX=100, distY=30, step 2
    // gives speedX 6, speedY 4.
    if (this.distX == this.distY)
    {
      this.speedX = (this.speedY = (byte)(3 * step));
    }
    else if (this.distX > this.distY)
    {
      if (this.distY > this.distX / 10)
      {
        this.speedX = (byte)(3 * step);
        this.speedY = (byte)(2 * step);
      }
      else if (this.distY != 0)
      {
        this.speedX = (byte)(4 * step);
        this.speedY = (byte)(1 * step);
      }
      else
      {
        this.speedX = (byte)(4 * step);
        this.speedY = (byte)(0 * step);
      }
    }
    else if (this.distX > this.distY / 10)
    {
      this.speedY = (byte)(3 * step);
      this.speedX = (byte)(2 * step);
    }
    else if (this.distX != 0)
    {
      this.speedY = (byte)(4 * step);
      this.speedX = (byte)(1 * step);
    }
    else
    {
      this.speedY = (byte)(4 * step);
      this.speedX = (byte)(0 * step);
    }
    // The first matching quadrant sets the signs: positive toward larger x or y, negative toward
    // smaller. On an exact tie on one axis that axis's speed is already 0, so the sign chosen does
    // not matter.
    if ((toX >= fromX) && (toY <= fromY))
    {
      this.speedX = (byte)(this.speedX * 1);
      this.speedY = (byte)(this.speedY * -1);
    }
    else if ((toX >= fromX) && (toY >= fromY))
    {
      this.speedX = (byte)(this.speedX * 1);
      this.speedY = (byte)(this.speedY * 1);
    }
    else if ((toX <= fromX) && (toY >= fromY))
    {
      this.speedX = (byte)(this.speedX * -1);
      this.speedY = (byte)(this.speedY * 1);
    }
    else if ((toX <= fromX) && (toY <= fromY))
    {
      this.speedX = (byte)(this.speedX * -1);
      this.speedY = (byte)(this.speedY * -1);
    }
    return false;
  }
}
