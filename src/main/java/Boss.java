/*
 * An end-of-level enemy that recomputes its behaviour every time it is drawn, then paints one
 * frame cut from a sprite sheet. draw calls update first, so movement, state changes, damage and
 * hero contact all happen once per draw. Behaviour branches on kind (0 or 1) and then on a small
 * state machine. Both kinds patrol, engage the hero when close, and switch to a dying state once
 * damageTaken reaches 8. Frame geometry comes from frameData, which both drawing and the hero
 * contact test read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Boss {
	private GameCanvas2 game;
	int posX;
	int posY;
	int width;
	int height;
	int deltaX;
	int deltaY;
	/**
	 * Distance walked from the patrol origin; walking continues while its magnitude is below 96
	 * (24 << 2).
	 */
	int patrolOffset;
	/**
	 * Counts pause ticks at the end of a patrol leg; zero means the boss is walking.
	 */
	int turnTimer;
	byte direction;
	byte kind;
	/**
	 * Kind 0 uses 0 patrol, 1 ready, 2 lunge left, 3 lunge right, 4 dying; kind 1 uses 0 patrol, 1
	 * attack, 2 dying.
	 */
	byte state;
	boolean defeated;
	boolean retreating;
	boolean hurt;
	boolean invulnerable;
	boolean armed;
	boolean active;
	
	public byte damage;
	public byte variant = 1;
	public byte damageTaken;
	
	public byte frame;
	public byte speedLevel;
	
	private byte frameTick;
	private byte flip;
	/**
	 * Drawing is skipped while this is odd, so each increment toggles visibility; once it is above
	 * 10 the death countdown starts.
	 */
	private byte blinkTimer;

	public byte stateCounter;
	public byte defaultVariant;
	
	Image[] images;
	private byte imageIndex;
	/**
	 * Eight shorts per frame, indexed by frame << 3: source x, y, width, height, then the draw
	 * offset when facing left and the draw offset when facing right. For example, frame 6 reads
	 * entries 48 to 55.
	 */
	short[] frameData;

	public Boss(int x, int y, int width, int height, int direction, int variant, int kind, GameCanvas2 game) {
		this.game = game;
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
		this.direction = (byte) direction;
		this.kind = (byte) kind;
		defaultVariant = this.variant = (byte) variant;
		try {
			int i = 0;
			this.images = new Image[4];
			while (i < this.images.length) {
				// Kind 0 draws from sheets 1 and 0, kind 1 from sheets 2 and 3, selected through
				// imageIndex.
				this.images[i] = Image.createImage(BundleManager.rewriteResource1("/b" + i + ".png"));
				i++;
			}
			// A load failure is only printed; the resulting null arrays then throw inside draw's
			// own catch.
			this.frameData = game.toShortArray(game.loadData("/b" + kind));
		} catch (Exception e) {
			System.out.println("err in boss image " + e);
		}
		
		
	}

	private void update(Graphics g) {
		try {
			switch (kind) {
				case 0: {
					// deltaX is positive when the boss centre is right of the hero centre. It is
					// computed before separatePlayer, so this tick's range tests use the positions
					// from before the push.
					deltaX = (posX + (width >> 1)) - (game.hero.posX + (game.hero.width >> 1));
					deltaY = (posY) - (game.hero.posY);
					separatePlayer();
					switch (state) {
						case 0: {
							imageIndex = 1;
							if (Math.abs(deltaY) < height) {
								if (Math.abs(deltaX) < game.hero.width + width / 2) {
									if (GameCanvas2.actionEnabled) {
										state = 1;
										if (frame > 11 || frame < 6) {
											frame = 6;
										}
									}
								}
							}
							// Walks 3 px per tick. Frames run 0,5,4,3,2,1,0: a forward step from 0
							// gives 1, which is remapped to 5 and sets retreating, and retreating
							// steps count down until 0 clears it.
							if (Math.abs(patrolOffset) < (24 << 2) && turnTimer == 0) {
								patrolOffset += ((24 >> 3) * direction);
								posX += ((24 >> 3) * direction);
								if (retreating) {
									frame = (frame > 0) ? (byte) (frame - 1) : 5;
									frame = (frame >= 5 && frame <= 5) ? 0 : frame;
									if (frame <= 0) {
										retreating = false;
									}
									break;
								}
								frame = (frame < 5) ? (byte) (frame + 1) : 0;
								frame = (frame >= 1 && frame <= 4) ? 5 : frame;
								if (frame >= 5) {
									retreating = true;
								}
								break;
							}
							// At a leg end turnTimer goes 1,2,3,4 and then wraps to 0, which
							// reverses direction and steps 6 px back. For example, an offset of 96
							// facing -1 becomes 90, so walking resumes.
							this.frame = (byte) (frame == 0 ? 0 : 1);
							turnTimer = (turnTimer > 3) ? 0 : turnTimer + 1;

							if (turnTimer == 0) {
								direction *= -1;

								patrolOffset += ((24 >> 2) * direction);
								posX += ((24 >> 2) * direction);
							}
						}
						break;
						case 1: {
							imageIndex = 0;
							if (frame > 11 || frame < 6) {
								frame = 6;
							}
							// The comparison is signed, so a hero anywhere to the right also
							// counts. After more than five such ticks, deltaX > 1 (hero to the
							// left) picks state 2, otherwise state 3.
							if (deltaX < 48) {
								stateCounter++;
								if (stateCounter > 5) {
									stateCounter = 0;
									state = (byte) (deltaX > 1 ? 2 : 3);
								}
							}
						}
						break;
						case 2: {
							if (Math.abs(deltaY) < height) {
								if (Math.abs(deltaX) < game.hero.width + width / 2) {
									if (GameCanvas2.actionEnabled) {
										imageIndex = 0;
										direction = -1;
										// Frames advance to 10, moving 12 px from frame 9 on. The
										// recovery then shows frame 8, then 6, and returns to
										// patrol.
										if (frame < 10 && !retreating) {
											frame++;
											if (frame >= 9) {
												posX -= 12;
											}
										} else {
											retreating = true;
											frame = (byte) (frame != 8 ? 8 : 6);
											if (frame == 6) {
												retreating = false;
												state = 0;
											}
										}
										break;
									}
								}
							}
							// Reached only when the hero is out of range or actions are disabled,
							// because the in-range path breaks first.
							state = 1;
						}
						break;
						case 3: {
							if (Math.abs(deltaY) < height) {
								if (Math.abs(deltaX) < game.hero.width + width / 2) {
									if (GameCanvas2.actionEnabled) {
										imageIndex = 0;
										direction = 1;
										if (frame < 10 && !retreating) {
											frame++;
											if (frame >= 9) {
												posX += 12;
											}
										} else {
											retreating = true;
											frame = (byte) (frame != 8 ? 8 : 6);
											if (frame == 6) {
												retreating = false;
												state = 1;
											}
										}
										break;
									}
								}
							}
							state = 0;
						}

						break;
						case 4: {
							imageIndex = 0;
							// Frame is forced to at least 6 and clamped at 6, so blinkTimer counts
							// from the first tick at 6. After it passes 10, stateCounter reaching
							// 15 marks the boss defeated.
							if (blinkTimer > 10) {
								stateCounter++;
								if (stateCounter >= 15) {
									defeated = true;
									if (GameCanvas2.level != 4) {
										game.gameState = 10;
									}
								}
							} else if (frame == 6) {
								blinkTimer++;
							}
							frame = (frame < 6) ? 6 : frame;
							frameTick++;
							if (frameTick > 3) {
								frameTick = 0;
								frame++;
								if (frame >= 6) {
									frame = 6;
								}
							}
						}
						break;
					}
					// Uses the same rectangle the current frame is drawn at, and only sets the
					// flag when it is not already set.
					if (!game.hero.damageFlash && GameCanvas2.intersects(game.hero.posX, game.hero.posY, game.hero.width, game.hero.height, posX + frameData[((frame << 3) + ((direction < 0) ? 4 : 6))], posY + frameData[((frame << 3) + ((direction < 0) ? 5 : 7))], frameData[((frame << 3) + 2)], frameData[((frame << 3) + 3)])) {
						game.hero.damageFlash = true;
					}
					// The break skips the defeat check, so state 4 is entered on the first later
					// tick without a hit.
					if (hitPlayer()) {
						damageTaken += damage;
						game.addElement(new GameElement((posX + 20), posY, 0, 0, 0, 0, false, 1, 0, 0, game));
						break;
					}
					if (damageTaken >= 8) {
						state = 4;
					}
				}
				break;
				// Patrol matches kind 0. In attack, the boss turns to face the hero and cycles
				// frames 6 to 14.
				case 1: {
					deltaX = (posX + (width >> 1)) - (game.hero.posX + (game.hero.width >> 1));
					deltaY = (posY) - (game.hero.posY);
					separatePlayer();
					switch (state) {
						case 0: {
							imageIndex = 2;
							if (Math.abs(deltaY) < height) {
								if (Math.abs(deltaX) < game.hero.width + width / 2) {
									if (GameCanvas2.actionEnabled) {
										state = 1;
										if ((frame > 14) || (frame < 6)) {
											frame = 6;
										}
									}
								}
							}
							if (Math.abs(patrolOffset) < (24 << 2) && turnTimer == 0) {
								patrolOffset += ((24 >> 3) * direction);
								posX += ((24 >> 3) * direction);
								if (retreating) {
									frame = (frame > 0) ? (byte) (frame - 1) : 5;
									frame = (frame >= 5 && frame <= 5) ? 0 : frame;
									if (frame <= 0) {
										retreating = false;
									}
									break;
								}
								frame = (frame < 5) ? (byte) (frame + 1) : 0;
								frame = (frame >= 1 && frame <= 4) ? 5 : frame;
								if (frame >= 5) {
									retreating = true;
								}
								break;
							}
							frame = (byte) (frame == 0 ? 0 : 1);
							turnTimer = (turnTimer > 3) ? 0 : (turnTimer + 1);
							if (turnTimer == 0) {
								direction *= -1;
								patrolOffset += ((24 >> 2) * direction);
								posX += ((24 >> 2) * direction);
							}
						}
						break;
						case 1: {
							imageIndex = 3;
							if ((frame > 14) || (frame < 6)) {
								frame = 6;
							}
							if ((Math.abs(deltaY) < height && (Math.abs(deltaX) < game.hero.width + width / 2)) && GameCanvas2.actionEnabled) {
								direction = (byte) ((deltaX > 0) ? -1 : 1);
								frameTick++;
								if (frameTick > 2) {
									frameTick = 0;
									// Advances every third tick, wrapping 14 back to 6.
									// stateCounter counts ticks that land on frames above 10.
									frame = (frame < 14) ? (byte) (frame + 1) : 6;
									if (frame > 10) {
										stateCounter++;
										frameTick = 0;
									}
								}
								break;
							}
							state = 0;
						}
						break;
						case 2: {
							imageIndex = 3;
							// Frame is pinned at 15, so blinking begins on the second dying tick.
							// The return skips the flip update once the boss is defeated.
							if (blinkTimer > 10) {
								stateCounter++;
								if (stateCounter > 15) {
									defeated = true;
									if (GameCanvas2.level == 2) {
										game.gameState = 10;
									}
									return;
								}
							} else if (frame == 15) {
								blinkTimer++;
							}
							frame = 15;
						}
						break;
					}
					if (!game.hero.damageFlash && GameCanvas2.intersects(game.hero.posX, game.hero.posY, game.hero.width, game.hero.height, posX + frameData[((frame << 3) + ((direction < 0) ? 4 : 6))], posY + frameData[((frame << 3) + ((direction < 0) ? 5 : 7))], frameData[((frame << 3) + 2)], frameData[((frame << 3) + 3)])) {
						game.hero.damageFlash = true;
					}
					if (hitPlayer()) {
						damageTaken += damage;
						game.addElement(new GameElement((posX + 20), posY, 0, 0, 0, 0, false, 1, 0, 0, game));
						break;
					}
					if (damageTaken >= 8) {
						state = 2;
					}
				}
				break;
			}
			// Facing right (direction 1) draws the region mirrored.
			this.flip = (byte) (direction == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
		} catch (Exception e) {
			System.out.println("err in boss update " + e);
		}
	}

	public void draw(Graphics g) {
		try {
			update(g);
			// Odd blinkTimer values skip the frame, which produces the dying flicker.
			if (blinkTimer%2 == 0) {
				g.drawRegion(images[imageIndex], (frameData[frame << 3]), frameData[((frame << 3) + 1)], frameData[((frame << 3) + 2)], frameData[((frame << 3) + 3)], flip, posX + frameData[((frame << 3) + ((direction < 0) ? 4 : 6))], posY + frameData[((frame << 3) + ((direction < 0) ? 5 : 7))], 0);
			}
		} catch (Exception e) {
			System.out.println("err in boss draw>>" + e);
		}
	}

	/**
	 * Only hero state 6 beyond frame 5 scores a hit, and only while the hero box overlaps the boss
	 * box. Horizontal edges count as touching; vertical edges do not. Each hit is worth damage =
	 * 1.
	 */
	private boolean hitPlayer() {
		switch(game.hero.state) {
			case 6: {
				if (game.hero.frame > 5 && game.hero.posX + game.hero.width >= posX) {
					if (game.hero.posX <= posX + width && game.hero.posY + game.hero.height > posY) {
						if (game.hero.posY < posY + height) {
							damage = 1;
							return true;
						}
					}
				}
			}
			break;
			default: {
			}
			break;
		}

		return false;
	}

	/**
	 * Pushes the hero horizontally to the side its left edge is on. For example, with the boss at
	 * 100 and width 40, a 16-wide hero at 95 moves to 84, and one at 110 moves to 140.
	 */
	private void separatePlayer() {
		if (GameCanvas2.intersects(game.hero.posX, game.hero.posY, game.hero.width, game.hero.height, posX, posY, width, height)) {
			if (game.hero.posX < posX) {
				game.hero.posX = posX - game.hero.width;
			} else {
				game.hero.posX = posX + width;
			}

		}
	}
}
