package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen implements GameListener
{
	private static int counter = 0;
	private static Sprite[] spriteTable;
	private static short[] cellPairs;
	private static short[] shortTable;
	private static int viewLeft;
	private static int viewTop;
	private static int distance;
	private static Sprite[][] menuSprites;
	private static int carIndex;
	private static int stage;
	private static int hitCount;
	private static int playerX;
	private static int playerY;
	private static int dirCounter;
	private static int menuOffsetB;
	private static int blockedFrames;
	private static int direction;
	private static int activeIndex;
	private static long baseTime;
	private static long alternateTime;
	private static boolean inMenu;
	private static Sprite[][] symbolSprites;
	private static Sprite[][] playerSprites;
	private static Sprite[][] objectSprites;
	private static byte[] commandData;
	private static final int[] offsetTable;
	private static Sprite cursorSprite;
	private static short[][] cellStrips;
	private static byte[] cellCols;
	private static byte[] cellRows;
	private static final int[] cellTypeIndex;
	private static int[] blockState;
	private static int activeSlot;
	private static int pendingLoadB;
	private static final byte[] rowStepTable;
	private static Sprite[] digitSprites;
	private static final int[][] bandColorsA;
	private static final int[][] bandColorsB;
	private static final int[][] bandColorsC;
	private static final int[] historyBuffer;
	private static final int[][] anchorOffsets;
	private static int phase;
	private static int anchorX;
	private static int pickupCount;
	private static int anchorY;
	private static int scrollY;
	private static int animFrame;
	private static int facing;
	private static int exitCount;
	private static boolean mirrored;
	private static int extraX;
	private static int bobOffset;
	private static int bobOffset2;
	private static int cooldown2;
	private static int ammo;

	private static void drawEntity(Graphics g, int offset, int x, int y)
	{
		byte kind;
		if((kind = commandData[offset]) < 0)
			return ;
		byte param = commandData[offset + 1];
		byte mode = commandData[offset + 4];
		byte extra = commandData[offset + 5];
		int drawX = x + (commandData[offset + 2] & 0xff);
		int drawY = y + (commandData[offset + 3] & 0xff);
		if(!inMenu)
		{
			if(phase == 7 || phase == 12)
			{
				int markerX = (playerX >> 7) - viewLeft - objectSprites[11][0].width / 2;
				int markerY = (playerY >> 7) - viewTop - 15 - objectSprites[11][0].height / 2;
				objectSprites[11][animFrame & 1].draw(g, markerX, markerY);
			} else
			if(phase == 8 || phase == 13)
			{
				int markerX = pickupCount - viewLeft + (objectSprites[0][0].width >> 1);
				int markerY = scrollY - viewTop + objectSprites[0][0].height;
				objectSprites[11][0].draw(g, markerX, markerY);
			}
			return;
		}
		switch(kind)
		{
		default:
			break;

		case 5: // '\005'
			drawCell(g, offset, drawX, drawY);
			break;

		case 7: // '\007'
		case 21: // '\025'
		case 22: // '\026'
		case 23: // '\027'
		case 24: // '\030'
		case 25: // '\031'
		case 49: // '1'
		case 63: // '?'
		case 66: // 'B'
		case 81: // 'Q'
		case 85: // 'U'
		case 86: // 'V'
		case 87: // 'W'
			if(mode != 2)
			{
				drawCell(g, offset, drawX, drawY);
				return;
			}
			break;

		case 8: // '\b'
			symbolSprites[4][0].draw(g, drawX, drawY);
			if(mode == 1)
				symbolSprites[5][0].draw(g, drawX, drawY);
			break;

		case 9: // '\t'
			if(mode == 1)
				symbolSprites[8][0].draw(g, drawX, drawY);
			else
				symbolSprites[7][0].draw(g, drawX, drawY);
			break;

		case 15: // '\017'
			symbolSprites[param + 12][0].draw(g, drawX, drawY);
			break;

		case 1: // '\001'
			if(param == 0)
				param = 7;
			for(int symbol = Board.slotValues[activeSlot]; param > 0; param >>= 1)
			{
				if((param & 1) > 0)
					symbolSprites[6][symbol].draw(g, drawX, drawY);
				drawY += 12;
			}

			break;

		case 0: // '\0'
			if(param == 0)
				param = 7;
			for(int symbol = Board.slotValues[activeSlot]; param > 0; param >>= 1)
			{
				if((param & 1) > 0)
					symbolSprites[6][symbol].draw(g, drawX, drawY);
				drawX += 12;
			}

			break;

		case 50: // '2'
			// triangle of symbols: each row is one symbol wider than the one above
			if(param == 0)
				param = 63;
			int rowStartX = drawX + 12;
			int rowLength = 1;
			for(int symbol = Board.slotValues[activeSlot]; param > 0;)
			{
				int cellX = rowStartX - (6 * (rowLength - 1));
				for(int column = 0; column < rowLength; column++)
				{
					if((param & 1) != 0)
						symbolSprites[6][symbol].draw(g, cellX, drawY);
					param >>= 1;
					cellX += 12;
				}

				drawY += 12;
				rowLength++;
			}

			break;

		case 2: // '\002'
			if(mode == 0 || mode == 1)
			{
				if(mode == 0 && commandData[offset + 5] > 0)
					drawY -= offsetTable[commandData[offset + 5]];
				symbolSprites[1][0].draw(g, drawX, drawY);
				if(Board.slotValues[pendingLoadB] == 0)
					symbolSprites[3][0].draw(g, drawX, drawY);
				else
					symbolSprites[1][param + 1].draw(g, drawX, drawY);
			} else
			{
				symbolSprites[2][0].draw(g, drawX, drawY);
			}
			if(mode == 3)
				symbolSprites[1][param + 1].draw(g, drawX, drawY - extra);
			else
			if(mode == 4)
				symbolSprites[1][param + 1].draw(g, drawX, drawY - 28);
			break;

		case 3: // '\003'
			int boxX = drawX;
			GameScreen3.drawBox(g, boxX, drawY, 24, 16);
			for(int box = 0; box < 3; box++)
			{
				cursorSprite.draw(g, boxX, drawY);
				boxX += 8;
			}

			g.setClip(0, 0, 132, 126);
			break;

		case 4: // '\004'
			symbolSprites[16 + (param & 3)][0].draw(g, drawX, drawY);
			break;

		case 84: // 'T'
			int barState = commandData[offset + 5] * 7;
			int level = blockState[barState + 2] / 5;
			int barX = drawX;
			int barY = blockState[barState + 4] >> 7;
			barY += drawY;
			g.setColor(bandColorsA[level][0]);
			g.fillRect(barX, barY, level + 1 << 2, 12);
			g.setColor(bandColorsA[level][1]);
			g.fillRect(barX + (level + 1 << 2), barY, 16, 12);
			g.setColor(bandColorsA[level][2]);
			g.fillRect(barX + (level + 1 + 4 << 2), barY, 3 - level << 2, 12);
			g.setColor(bandColorsB[level][0]);
			g.fillRect(barX, barY, level + 1 << 2, 1);
			g.setColor(bandColorsB[level][1]);
			g.fillRect(barX + (level + 1 << 2), barY, 16, 1);
			g.setColor(bandColorsB[level][2]);
			g.fillRect(barX + (level + 1 + 4 << 2), barY, 3 - level << 2, 1);
			g.setColor(bandColorsC[level][0]);
			g.fillRect(barX, barY + 12, level + 1 << 2, 1);
			g.setColor(bandColorsC[level][1]);
			g.fillRect(barX + (level + 1 << 2), barY + 12, 16, 1);
			g.setColor(bandColorsC[level][2]);
			g.fillRect(barX + (level + 1 + 4 << 2), barY + 12, 3 - level << 2, 1);
			break;

		case 78: // 'N'
			int columnState = commandData[offset + 5] * 7;
			int columnY = blockState[columnState + 4] >> 7;
			spriteTable[70].draw(g, drawX, drawY + columnY);
			columnY += 16;
			for(int part = 0; part < 3; part++)
			{
				spriteTable[53].draw(g, drawX, drawY + columnY);
				columnY += 16;
			}

			spriteTable[73].draw(g, drawX, drawY + columnY);
			break;

		case 79: // 'O'
			int segmentY = commandData[offset + 5];
			playerSprites[3][0].draw(g, drawX, drawY + segmentY);
			for(segmentY -= 16; segmentY > -32; segmentY -= 16)
			{
				playerSprites[2][0].draw(g, drawX, drawY + segmentY);
				segmentY -= 16;
				playerSprites[1][0].draw(g, drawX, drawY + segmentY);
			}

			break;

		case 80: // 'P'
			if(phase == 3)
				g.setClip(0, 0, 132, 256 - viewTop);
			int bodyX = anchorX - viewLeft;
			int bodyY = anchorY - viewTop;
			if(phase == 4 || phase == 5)
				bodyY += bobOffset2;
			if((cooldown2 & 1) == 1 && stage != 11)
				return;
			if(phase != 1 && phase != 8 && phase != 13)
			{
				int frontLayer;
				if(phase != 6 && phase != 11 && phase != 3 && phase != 15)
				{
					frontLayer = facing == 0 ? 2 : 12;
				} else
				{
					int backLayer = facing == 0 ? 6 : 14;
					int backFrame = animFrame & 1;
					objectSprites[backLayer][backFrame].draw(g, bodyX + anchorOffsets[backLayer][backFrame * 2], bodyY + anchorOffsets[backLayer][backFrame * 2 + 1]);
					frontLayer = facing == 0 ? 3 : 13;
				}
				int frontFrame = animFrame & 1;
				objectSprites[frontLayer][frontFrame].draw(g, bodyX + anchorOffsets[frontLayer][frontFrame << 1], bodyY + anchorOffsets[frontLayer][(frontFrame << 1) + 1]);
			}
			if(phase == 10)
			{
				if(exitCount > 0 && exitCount < 3)
				{
					int flashFrame = exitCount & 1;
					objectSprites[5][1 - flashFrame].draw(g, bodyX + extraX, bodyY + bobOffset);
				} else
				{
					objectSprites[4][0].draw(g, bodyX + extraX, bodyY + bobOffset);
				}
			}
			int sway = 0;
			if(phase == 4 || phase == 5)
				sway = Math.abs(animFrame % 20 - 10) - 5;
			int firstShift = 0;
			if(phase == 9)
				firstShift = extraX;
			int secondShift = 0;
			if(phase == 16)
				secondShift = extraX;
			if(facing == 0)
			{
				firstShift = -firstShift;
				secondShift = -secondShift;
			}
			int leadLimb = facing == 0 ? 9 : 10;
			int leadX = anchorX + anchorOffsets[leadLimb][0] + sway + secondShift;
			int leadY = anchorY + anchorOffsets[leadLimb][1] + bobOffset2;
			if(phase == 16)
				leadY += mirrored ? -Math.abs(secondShift / 4) : Math.abs(secondShift / 4);
			objectSprites[leadLimb][0].draw(g, leadX - viewLeft, leadY - viewTop);
			int bodyPart = facing == 0 ? 0 : 1;
			objectSprites[bodyPart][0].draw(g, bodyX, bodyY);
			int trailLimb = facing == 0 ? 9 : 10;
			int trailX = anchorX + anchorOffsets[trailLimb][0] - sway + firstShift;
			int trailY = anchorY + anchorOffsets[trailLimb][1] + bobOffset2;
			if(phase == 9)
				trailY += mirrored ? -Math.abs(firstShift / 4) : Math.abs(firstShift / 4);
			objectSprites[trailLimb][0].draw(g, trailX - viewLeft, trailY - viewTop);
			if(phase == 1)
			{
				int headPart = facing == 0 ? 7 : 8;
				objectSprites[headPart][0].draw(g, bodyX + anchorOffsets[headPart][0], bodyY + anchorOffsets[headPart][1]);
				if(ammo > 0)
				{
					objectSprites[5][0].draw(g, bodyX + historyBuffer[0], bodyY + historyBuffer[1]);
					objectSprites[5][1].draw(g, bodyX + historyBuffer[2], bodyY + historyBuffer[3]);
				}
				if(ammo > 30)
				{
					objectSprites[5][0].draw(g, bodyX + historyBuffer[4], bodyY + historyBuffer[5]);
					objectSprites[5][1].draw(g, bodyX + historyBuffer[6], bodyY + historyBuffer[7]);
				}
			}
			if(phase == 3)
				g.setClip(0, 0, 132, 176);
			break;

		case 76: // 'L'
			int stackY = 0;
			playerSprites[1][0].draw(g, drawX, drawY + stackY);
			stackY += playerSprites[1][0].height;
			playerSprites[2][0].draw(g, drawX, drawY + stackY);
			stackY += playerSprites[2][0].height;
			playerSprites[3][0].draw(g, drawX, drawY + stackY);
			break;

		case 88: // 'X'
			g.setClip(0, drawY, 132, 32);
			playerSprites[0][0].draw(g, drawX, drawY + commandData[offset + 5]);
			g.setClip(0, 0, 132, 176);
			break;

		case 56: // '8'
		case 57: // '9'
			int blockBase = commandData[offset + 5] * 7;
			int blockX = drawX + (blockState[blockBase + 3] >> 7);
			int blockY = drawY + (blockState[blockBase + 4] >> 7);
			playerSprites[4][0].draw(g, blockX, blockY);
			playerSprites[4][1].draw(g, blockX + 16, blockY);
			playerSprites[4][2].draw(g, blockX, blockY + 16);
			playerSprites[4][3].draw(g, blockX + 16, blockY + 16);
			break;

		case 74: // 'J'
		case 75: // 'K'
			// eight segments along a line rotated by the stored angle
			int cosValue = cosDeg(commandData[offset + 5]);
			int sinValue = sinDeg(commandData[offset + 5]);
			for(int segment = 0; segment < 8; segment++)
			{
				int side = 0;
				int radius = 64 - (segment << 3);
				int rotX = side * cosValue - radius * sinValue >> 10;
				int rotY = side * sinValue + radius * cosValue >> 10;
				rotY = 64 - rotY;
				playerSprites[0][0].draw(g, drawX + rotX, drawY + rotY);
			}

			break;
		}
	}

	private static void drawCell(Graphics g, int offset, int x, int y)
	{
		int stateBase = commandData[offset + 5] * 7;
		int type = blockState[stateBase];
		int cellIndex = cellTypeIndex[type];
		short strip[] = cellStrips[cellIndex];
		int cols = cellCols[cellIndex];
		int rows = cellRows[cellIndex];
		if(type == 24 && commandData[offset + 4] == 1)
		{
			int lift = blockState[stateBase + 4] >> 7;
			for(int row = rows - 1; row >= 0; row--)
			{
				int cellX = x + (cols << 5) - 16;
				int rowTop = y + (row << 4);
				int cellY = y + lift + (row << 4);
				int step = 0;
				for(int col = cols - 1; col >= 0; col--)
				{
					int pair = (strip[row * cols + col] << 1) + (-1);
					short first = cellPairs[++pair];
					int second = cellPairs[++pair + 0];
					spriteTable[second].draw(g, cellX, cellY);
					cellY -= 8 * ++step;
					if(cellY < rowTop)
						cellY = rowTop;
					cellX -= 16;
					spriteTable[first].draw(g, cellX, cellY);
					cellY -= 8 * ++step;
					if(cellY < rowTop)
						cellY = rowTop;
					cellX -= 16;
				}

			}

		} else
		if(type == 25 && commandData[offset + 4] == 1)
		{
			int lift = blockState[stateBase + 4] >> 7;
			for(int row = rows - 1; row >= 0; row--)
			{
				int cellX = x;
				int rowTop = y + (row << 4);
				int cellY = y + lift + (row << 4);
				int step = 0;
				for(int col = 0; col < cols; col++)
				{
					int pair = (strip[row * cols + col] << 1) + (-1);
					short first = cellPairs[++pair];
					int second = cellPairs[++pair + 0];
					spriteTable[first].draw(g, cellX, cellY);
					cellY -= 8 * ++step;
					if(cellY < rowTop)
						cellY = rowTop;
					cellX += 16;
					spriteTable[second].draw(g, cellX, cellY);
					cellY -= 8 * ++step;
					if(cellY < rowTop)
						cellY = rowTop;
					cellX += 16;
				}

			}

		} else
		if(type == 0 && offset == activeIndex)
		{
			int cellNumber = 0;
			int rowY = y;
			for(int rowsLeft = rows; --rowsLeft >= 0;)
			{
				int cellX = x;
				int stepIndex = 0;
				for(int colsLeft = cols; --colsLeft >= 0;)
				{
					int pair = (strip[cellNumber++] << 1) + (-1);
					short first = cellPairs[++pair];
					int second = cellPairs[++pair + 0];
					spriteTable[first].draw(g, cellX, rowY + rowStepTable[stepIndex]);
					spriteTable[second].draw(g, cellX + 16, rowY + rowStepTable[stepIndex + 1]);
					cellX += 32;
					stepIndex += 2;
				}

				rowY += 16;
			}

		} else
		{
			if(type == 30)
				g.setClip(x, y, 64, 16);
			x += blockState[stateBase + 3] >> 7;
			y += blockState[stateBase + 4] >> 7;
			if(x <= 132 && y <= 126)
			{
				int cellNumber = 0;
				int rowY = y;
				for(int rowsLeft = rows; --rowsLeft >= 0;)
				{
					if(rowY > 126)
						return;
					if(rowY + 16 < 0)
					{
						cellNumber += cols;
					} else
					{
						int cellX = x;
						for(int colsLeft = cols; --colsLeft >= 0;)
						{
							if(cellX > -32 && cellX < 132)
							{
								int pair = (strip[cellNumber] << 1) + (-1);
								short first = cellPairs[++pair];
								int second = cellPairs[++pair + 0];
								spriteTable[first].draw(g, cellX, rowY);
								spriteTable[second].draw(g, cellX + 16, rowY);
							}
							cellX += 32;
							cellNumber++;
						}

					}
					rowY += 16;
				}

			}
			if(type == 30)
				g.setClip(0, 0, 132, 176);
		}
	}

	public static String formatTime(int millis)
	{
		int seconds;
		int minutes = (seconds = millis / 1000) / 60;
		seconds -= minutes * 60;
		StringBuffer stringbuffer;
		(stringbuffer = new StringBuffer()).append(minutes);
		stringbuffer.append(':');
		if(seconds < 10)
			stringbuffer.append(0);
		stringbuffer.append(seconds);
		return stringbuffer.toString();
	}

	private static void drawText(Graphics g, String text, int x, int y, int anchor)
	{
		char chars[] = text.toCharArray();
		if((anchor & 8) != 0)
			x -= (chars.length * 6 - 1);
		for(int n = 0; n < chars.length; n++)
		{
			Sprite sprite = digitSprites[chars[n] - 48];
			sprite.draw(g, x, y);
			x += 6;
		}
	}

	private static void drawBands(Graphics g, int x, int y)
	{
		int color = GameConstants.selectColors[0];
		int toggle = GameConstants.selectColors[0] ^ GameConstants.selectColors[1];
		for(int lineY = y - 1; lineY >= y - 25; lineY--)
		{
			g.setColor(color);
			color ^= toggle;
			g.fillRect(x, lineY, 66, 1);
		}

	}

	private static void setState(int state)
	{
		if(stage == 12)
			return;
		switch(state)
		{
		case 2: // '\002'
			Board.placeSprites(carIndex, menuSprites[direction == 1 ? 1 : 11], 1);
			break;

		case 0: // '\0'
			Board.placeSprites(carIndex, menuSprites[direction == 1 ? 4 : 14], 1);
			break;

		case 1: // '\001'
			Board.placeSprites(carIndex, menuSprites[direction == 1 ? 5 : 15], 4);
			break;

		case 6: // '\006'
			Board.placeSprites(carIndex, menuSprites[direction == 1 ? 9 : 19], 1);
			break;

		case 7: // '\007'
			activeIndex = -1;
			Board.placeSprites(carIndex, menuSprites[direction == 1 ? 6 : 16], 1);
			break;

		case 8: // '\b'
			Board.placeSprites(carIndex, menuSprites[direction == 1 ? 9 : 19], 1);
			break;

		case 9: // '\t'
			Board.placeSprites(carIndex, menuSprites[direction == 1 ? 3 : 13], 1);
			break;

		case 10: // '\n'
			Board.placeSprites(carIndex, menuSprites[direction == 1 ? 2 : 12], 1);
			break;

		case 11: // '\013'
			Board.placeSprites(carIndex, menuSprites[20], 1);
			break;

		case 13: // '\r'
			Board.placeSprites(carIndex, menuSprites[direction == 1 ? 24 : 23], 1);
			break;

		case 15: // '\017'
			Board.placeSprites(carIndex, menuSprites[direction == 1 ? 25 : 26], 1);
			menuOffsetB = 0;
			blockedFrames = 0;
			dirCounter = 0;
			break;

		case 12: // '\f'
		case 14: // '\016'
		case 16: // '\020'
		case 17: // '\021'
		default:
			break;

		case 3: // '\003'
			Board.placeSprites(carIndex, menuSprites[direction == 1 ? 0 : 10], 1);
			break;

		case 4: // '\004'
		case 5: // '\005'
		}
		stage = state;
		hitCount = 0;
	}

	private static void setDirection(int newDirection)
	{
		if(newDirection != direction)
		{
			direction = newDirection;
			setState(stage);
		}
	}
}
