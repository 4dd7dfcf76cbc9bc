package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen implements GameListener {
	private static int state = 0;
	private static Sprite[] sprites;
	private static short[] tilePairs;
	private static short[] tileIndices;
	private static short[] tileMap;
	private static int mapWidth;
	private static int mapRows;
	private static final int[][] backgroundColors = {{2621483, 2621483}, {3632, 3632}, {2181631, 2181631}};
	private static int viewLeft;
	private static int viewTop;
	private static int viewRight;
	private static int viewBottom;
	private static int scrollStep;
	private static Sprite[][] overlaySprites;
	private static int carIndex;
	private static int stage;
	private static int playerX;
	private static int playerY;
	private static int playerSpeed;
	private static int lastDir;
	private static int comboCount;
	private static final int[][] levelTable;
	private static int credits;
	private static int frameTimer;
	private static int hits;
	private static boolean hudDirty;
	private static long gameTime;
	private static boolean hasCredits;
	private static long alternateTime;
	private static boolean blinkEnabled;
	private static int blinkPhase;
	private static boolean flashActive;
	private static boolean finishPending;
	private static int bonusMillis;
	private static int misses;
	private static boolean drawingSprites;
	private static Sprite[][] markerSprites;
	private static short[] blockObjectStart;
	private static byte[] blockCounts;
	private static byte[] blockPositions;
	private static Sprite[][] animationSets;
	private static int[] blockPos;
	private static int activeSlot;
	private static int[] markerPositions;
	private static int gridCount;
	private static int gridSpacing;
	private static Sprite livesIcon;
	private static Sprite scoreIcon;
	private static boolean finished;
	private static int bgIndex;
	private static int levelIndex;
	private static boolean loading;
	private static boolean drawTopBar;
	private static boolean drawBottomBar;
	private static boolean bannerDirty;

	public static void paint(Graphics g) {
		if (GameScreen.loading || GameScreen.state == 6) {
			Game.drawLevelScreen(g, GameScreen.bgIndex, GameScreen.levelIndex + 1, false);
			return;
		}

		g.translate(0, 25);
		g.setClip(0, 0, 132, 126);
		g.setColor(GameScreen.backgroundColors[GameScreen.bgIndex][0]);
		g.fillRect(0, 0, 132, 126);

		// tile layer: each 128x128 map cell holds 4x8 slots, each slot a pair of 16x16 sprites
		int firstCol = GameScreen.viewLeft >> 7;
		int firstRow = GameScreen.viewTop >> 7;
		int slotX = GameScreen.viewLeft >> 5;
		int slotY = GameScreen.viewTop >> 4;
		int firstSlotCol = slotX % 4;
		int slotRow = slotY % 8;
		int rightEdge = GameScreen.viewLeft + 132 - 1;
		int bottomEdge = GameScreen.viewTop + 126 - 1;
		int lastCol = rightEdge >> 7;
		int lastRow = bottomEdge >> 7;
		int firstSlotColPx = firstSlotCol << 5;
		int slotRowPx = slotRow << 4;
		int slotRowOffset = slotRow << 2;
		int originX = -(GameScreen.viewLeft % 32);
		int originY = -(GameScreen.viewTop % 16);
		int cellX = originX;
		int cellY = originY;
		for (int row = firstRow; row <= lastRow; row++) {
			int startSlotCol = firstSlotCol;
			int slotColPx = firstSlotColPx;
			int rowBase = row * GameScreen.mapWidth;
			for (int col = firstCol; col <= lastCol; col++) {
				int slot = (GameScreen.tileMap[rowBase + col] << 5) + slotRowOffset + startSlotCol;
				int drawY = cellY;
				for (int subRow = slotRow; subRow < 8; subRow++) {
					int drawX = cellX;
					for (int subCol = startSlotCol; subCol < 4; subCol++) {
						short pair = GameScreen.tileIndices[slot++];
						if (drawX >= 132) {
							slot += 4 - subCol - 1;
							break;
						}

						int offsetX = 0;
						int offsetY = 0;
						int pairIndex;
						if ((pairIndex = pair << 1) < GameScreen.tilePairs.length && pairIndex + 1 < GameScreen.tilePairs.length) {
							short leftSprite = GameScreen.tilePairs[pairIndex];
							short rightSprite = GameScreen.tilePairs[pairIndex + 1];
							g.setColor(16711680);
							try {
								if (leftSprite != -1) {
									GameScreen.sprites[leftSprite].draw(g, drawX, drawY);
								}

								if (rightSprite != -1) {
									GameScreen.sprites[rightSprite].draw(g, drawX + 16, drawY);
								}
							} catch (Exception e) {
							}

							drawX += 32;
						}
					}

					drawY += 16;
					if (drawY >= 126) {
						break;
					}

					slot += startSlotCol;
				}

				cellX += 128 - slotColPx;
				slotColPx = 0;
				startSlotCol = 0;
			}

			cellX = originX;
			cellY += 128 - slotRowPx;
			slotRowOffset = 0;
			slotRow = 0;
			slotRowPx = 0;
		}

		int playerScreenX = (GameScreen.playerX >> 7) - GameScreen.viewLeft;
		int playerScreenY = (GameScreen.playerY >> 7) - GameScreen.viewTop;
		GameScreen.drawingSprites = true;
		drawBlocks(g);

		// objects, 12 ints per entry
		for (int obj = 0; obj < GameScreen.blockPos.length; obj += 12) {
			int type;
			if ((type = GameScreen.blockPos[obj]) != -1) {
				int posX = GameScreen.blockPos[obj + 2];
				int posY = GameScreen.blockPos[obj + 3];
				int pixelX = posX >> 7;
				int pixelY = posY >> 7;
				int x = pixelX - GameScreen.viewLeft;
				int y = pixelY - GameScreen.viewTop;
				int anim = GameScreen.blockPos[obj + 9];
				int frame = Animations.frame[anim];
				Sprite sprite = Animations.frames[anim][frame];
				switch (type) {
					case 4:
						sprite.draw(g, x, y);
						break;
					case 11: {
						Sprite link = GameScreen.animationSets[2][0];
						int anchorX = (GameScreen.blockPos[obj + 11] >> 7) - GameScreen.viewLeft;
						int anchorY = (GameScreen.blockPos[obj + 1] >> 7) - GameScreen.viewTop;
						int stepX = (anchorX - x) / 6;
						int stepY = (anchorY - y) / 6;
						for (int n = 0; n < 8; n++) {
							int linkX = anchorX - stepX * n;
							if (stepX < 0) {
								if (linkX > x) {
									linkX = x;
								}
							} else if (linkX < x) {
								linkX = x;
							}

							int linkY = anchorY - stepY * n;
							if (stepY < 0) {
								if (linkY > y) {
									linkY = y;
								}
							} else if (linkY < y) {
								linkY = y;
							}

							link.draw(g, linkX, linkY);
						}

						sprite.draw(g, x, y);
						break;
					}
					case 12:
						sprite.draw(g, x, y);
						if (GameScreen.blockPos[obj + 6] == 2 && GameScreen.blockPos[obj + 8] % 2 == 0) {
							g.setColor(16776960);
							g.fillArc(x, y, 10 + (GameScreen.blockPos[obj + 7] << 2), 10 + (GameScreen.blockPos[obj + 7] << 2), 0, 360);
						}
						break;
					case 13: {
						GameScreen.animationSets[0][0].draw(g, x, y);
						short segmentWidth = GameScreen.animationSets[1][0].width;
						for (int n = 0; n < GameScreen.blockPos[obj + 7]; n++) {
							GameScreen.animationSets[1][0].draw(g, x - (n - 1) * segmentWidth, y);
						}

						GameScreen.animationSets[2][0].draw(g, x - lengthOf(obj), y);
						break;
					}
					case 14:
						GameScreen.animationSets[3][0].draw(g, x, y);
						if (GameScreen.blockPos[obj + 6] != 2) {
							int dx = GameScreen.blockPos[obj + 7];
							int dy = GameScreen.blockPos[obj + 8];
							int mirrorX = dx - GameScreen.animationSets[4][0].width;
							int mirrorY = dy;
							int effectFrame = Math.abs(dy) % 4;
							GameScreen.animationSets[4][effectFrame].draw(g, x + dx, y + dy);
							GameScreen.animationSets[4][effectFrame].draw(g, x + mirrorX, y + mirrorY);
						}
						break;
					case 15:
						GameScreen.animationSets[5][0].draw(g, x, y);
						if (GameScreen.blockPos[obj + 6] != 2) {
							int dx = GameScreen.blockPos[obj + 7];
							int dy = GameScreen.blockPos[obj + 8];
							int mirrorX = dx - GameScreen.animationSets[6][0].width;
							int mirrorY = dy;
							int effectFrame = Math.abs(dy) % 4;
							GameScreen.animationSets[6][effectFrame].draw(g, x + dx, y + dy);
							GameScreen.animationSets[6][effectFrame].draw(g, x + mirrorX, y + mirrorY);
						}
						break;
					default:
						break;
				}
			}
		}

		int carFrame = Animations.frame[GameScreen.carIndex];
		if (GameScreen.state == 2) {
			if (!GameScreen.blinkEnabled || (GameScreen.blinkPhase & 1) == 0) {
				Animations.frames[GameScreen.carIndex][carFrame].draw(g, playerScreenX - 13, playerScreenY + GameScreen.comboCount - 24);
			}

			if (GameScreen.finishPending && !GameScreen.flashActive) {
				GameScreen.overlaySprites[22][Game.tick & 1].draw(g, playerScreenX - 13, playerScreenY + GameScreen.comboCount - 24);
			}

			if (GameScreen.flashActive) {
				GameScreen.overlaySprites[21][Game.tick & 1].draw(g, playerScreenX - 13, playerScreenY + GameScreen.comboCount - 24);
			}
		}

		if (GameScreen.gridCount > 0) {
			for (int marker = 0; marker <= GameScreen.gridSpacing; marker += 4) {
				int markerY;
				if ((markerY = GameScreen.markerPositions[marker + 1]) != 0) {
					int screenX = (GameScreen.markerPositions[marker] >> 7) - GameScreen.viewLeft;
					int screenY = (markerY >> 7) - GameScreen.viewTop;
					int markerFrame = Animations.frame[GameScreen.activeSlot];
					GameScreen.markerSprites[6][markerFrame].draw(g, screenX, screenY);
				}
			}
		}

		GameScreen.drawingSprites = false;
		drawBlocks(g);
		if (GameScreen.state == 4 || GameScreen.state == 5) {
			g.setClip(0, 0, 132, 176);
			if (GameScreen.state == 4) {
				int textY = 0;
				if (GameScreen.hasCredits && GameScreen.credits > 0) {
					Game.drawString(g, Game.texts[29], 66, 63, 17);
				} else {
					Game.drawString(g, Game.texts[30], 66, 63, 17);
				}
			} else {
				int textY = 126 - Fonts.font.getHeight() * 5 >> 1;
				int height = Fonts.font.getHeight();
				Game.drawString(g, Game.texts[28], 66, textY, 17);
				textY += height;
				Game.drawString(g, Game.texts[35] + " " + (GameScreen.levelIndex + 1), 66, textY, 17);
				textY += height;
				int valueY = textY;
				Game.drawString(g, Game.texts[25], 0, textY, 20);
				textY += height;
				Game.drawString(g, Game.texts[26], 0, textY, 20);
				Game.drawString(g, Game.texts[27], 0, textY + height, 20);
				drawText(g, "" + GameScreen.hits, 132, valueY, 24);
				valueY += height;
				drawText(g, "" + GameScreen.bonusMillis, 132, valueY, 24);
				drawText(g, "" + GameScreen.misses, 132, valueY + height, 24);
			}
		}

		g.translate(0, -25);
		g.setClip(0, 0, 132, 176);
		drawHudPanel(g, 66, 176);
		if (Settings.layout == 2) {
			int iconX = 130 - GameScreen.livesIcon.width - 5;
			short iconWidth = GameScreen.livesIcon.width;
			GameScreen.livesIcon.draw(g, iconX, 174 - GameScreen.livesIcon.height);
			drawText(g, "" + Math.max(GameScreen.credits, 0), iconX + iconWidth + 2, 167, 4);
		} else {
			drawText(g, "" + GameScreen.hits, 130 - Game.menuIcon.width - 2, 167, 8);
			g.setClip(0, 0, 132, 176);
			if (GameScreen.state != 5) {
				Game.menuIcon.drawAnchored(g, 130, 174, 40);
			}
		}

		GameScreen.hudDirty = false;
		g.setClip(0, 0, 132, 176);
		drawHudPanel(g, 0, 25);
		GameScreen.scoreIcon.draw(g, 2, 2);
		drawText(g, String.valueOf(GameScreen.frameTimer), 2 + GameScreen.scoreIcon.width + 5, 2, 20);
		GameScreen.drawTopBar = false;
		g.setClip(0, 0, 132, 176);
		drawHudPanel(g, 0, 176);
		if (Settings.layout == 2) {
			drawText(g, "" + GameScreen.hits, 2 - Game.menuIcon.width - 2, 167, 8);
			g.setClip(0, 0, 132, 176);
			if (GameScreen.state != 5) {
				Game.menuIcon.drawAnchored(g, 2, 174, 36);
			}
		} else {
			int iconX = 0;
			short iconWidth = GameScreen.livesIcon.width;
			GameScreen.livesIcon.draw(g, 2, 174 - GameScreen.livesIcon.height);
			drawText(g, "" + Math.max(GameScreen.credits, 0), iconWidth + 2 + 2, 167, 4);
		}

		GameScreen.drawBottomBar = false;
		g.setClip(0, 0, 132, 176);
		drawHudPanel(g, 66, 25);
		String time;
		if (GameScreen.gameTime >= 1199000L) {
			time = formatTime(1199000);
		} else if (GameScreen.stage == 12) {
			time = formatTime((int) GameScreen.alternateTime);
		} else {
			time = formatTime((int) GameScreen.gameTime);
		}

		drawText(g, time, 130, 2, 8);
		GameScreen.bannerDirty = false;
		GameScreen.finished = false;
	}

	private static void drawBlocks(Graphics g) {
		int firstCol = GameScreen.viewLeft >> 7;
		int firstRow = GameScreen.viewTop >> 7;
		int lastCol = GameScreen.viewRight >> 7;
		int lastRow = GameScreen.viewBottom >> 7;
		int x = -(GameScreen.viewLeft % 128);
		int y = -(GameScreen.viewTop % 128);
		// widen the visible range so blocks reaching in from neighbouring cells are drawn too
		if (firstCol > 1) {
			firstCol -= 2;
			x -= 256;
		} else if (firstCol > 0) {
			firstCol--;
			x -= 128;
		}

		if (firstRow > 0) {
			firstRow--;
			y -= 128;
		}

		if (lastCol < GameScreen.mapWidth - 1) {
			lastCol++;
		}

		int rowsLeft = GameScreen.mapRows - lastRow;
		int extraRows = Math.min(rowsLeft, 4);
		if (extraRows > 1) {
			lastRow += extraRows - 1;
		}

		int startX = x;
		for (int row = firstRow; row <= lastRow; row++) {
			int cell = row * GameScreen.mapWidth + firstCol;
			for (int col = firstCol; col <= lastCol; col++) {
				if (cell < GameScreen.blockObjectStart.length) {
					byte count = GameScreen.blockCounts[cell];
					int block = GameScreen.blockObjectStart[cell];
					int n = 0;
					while (n < count) {
						if (block != GameScreen.lastDir) {
							drawBlock(g, block, x, y);
						}

						n++;
						block += 9;
					}
				}

				x += 128;
				cell++;
			}

			x = startX;
			y += 128;
		}

		// the block at lastDir is skipped above and drawn last, on top of the others
		if (GameScreen.lastDir != -1) {
			drawBlock(g, GameScreen.lastDir, (GameScreen.blockPositions[GameScreen.lastDir + 7] << 7) - GameScreen.viewLeft, (GameScreen.blockPositions[GameScreen.lastDir + 8] << 7) - GameScreen.viewTop);
		}
	}

}
