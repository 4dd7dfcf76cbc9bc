package unnamed;

public final class GameScreen implements GameListener {

	// Positions are kept in 1/128 pixel units; tiles are 16 pixels wide.
	private static int blockedAt(int pos_x, int pos_y, int direction, int is_collision, boolean is_player) {
		int x, y;
		int tx, ty;
		int dx, dy;
		int h;
		int cell;
		int map_block_id;
		int result = -1;

		x = pos_x >> 7;
		y = pos_y >> 7;

		if(is_collision == 0) {
			if(direction == 0) {
				y += -7;
			}
			else {
				y += -15;
			}
		}

		tx = x >> 4;
		ty = y >> 4;

		dx = x - (tx << 4);
		dy = y - (ty << 4);
		cell = cellIndex(tx, ty);
		map_block_id = cellTypeOf(cell);

		// the player may rest on the neighbouring tile when standing on a tile border
		if (is_player && is_collision == 1 && map_block_id == -1) {
			if (dy == 0) {
				int ly = cellIndex(tx, ty - 1);
				int ly_type = cellTypeOf(ly);
				if (ly_type >= 0 && ly_type < 19 && cellHeights[ly] >= 0) {
					cell = ly;
					map_block_id = ly_type;
					dy = dy + 16;
				}
			} else {
				int ly = cellIndex(tx, ty + 1);
				int ly_type = cellTypeOf(ly);
				if (ly_type >= 0 && ly_type < 19 && cellHeights[ly] <= 0) {
					cell = ly;
					map_block_id = ly_type;
					dy = dy - 16;
				}
			}
		}

		if ( map_block_id == -2 )
			return 0;
		else if ( map_block_id == -1 || map_block_id >= 19 )
			return result;

		h = GameListener.tileHeights[map_block_id][dx] + cellHeights[cell];
		if(is_player) {
			if( cellTypeOf(cellIndex(tx, ty - 1)) != -1)
				return 0;
			if (is_collision == 1) {
				if (dy <= h + 6)
					return 1;
				return 0;
			}
			if (dy > h)
				result = 0;
			return result;
		}

		int map_block_id_bottom = cellTypeOf(cellIndex(tx, ty + 1));
		int map_block_id_top = cellTypeOf(cellIndex(tx, ty - 1));
		if (map_block_id_top != -1)
			return 0;
		if (map_block_id == 15 || map_block_id == 18)
			return 1;
		if (bg == 0 && direction < 0 && map_block_id != -1)
			result = 0;
		if (is_collision != 1)
			return result;
		if (dy <= h + 6 && curY > 0)
			return 1;
		if (curY <= 0 && map_block_id_bottom != 0)
			return result;
		return 0;
	}

	private static void setPosition(int side, int tile_x, int tile_y, int tiles_w, int tiles_h, boolean stop) {
		int bx = tile_x << 7;
		int by = tile_y << 7;
		int ww = tiles_w << 7;
		int hh = tiles_h << 7;

		switch(side) {
			case 0:
				playerY = by;
				if(stop) {
					curY = 0;
					return;
				}
				break;
			case 1:
				playerX =  bx + ww - -1152;
				if(stop) {
					curX = 0x0;
					speed = 0x0;
					return;
				}
				break;
			case 2:
				playerY =  by + hh - -1920;
				playerY = prevY;
				if(stop) {
					curY = -(curY - (curY >> 2));
					return;
				}
				break;
			case 3:
				playerX =  bx - 896;

				if(stop) {
					curX = 0x0;
					speed = 0x0;
				}

				break;
			default:
				break;
		}
	}

	private static void collideObject(int base, int map_block_id, int tile_x, int tile_y) {
		int ww;
		int ty;
		boolean flag1, flag2;

		int xx = tile_x << 7;
		int yy = tile_y << 7;

		switch(map_block_id) {
			case 7: {
				int n7 = 3;
				byte j3;
				if ((j3 = blockData[base + 1]) == -1) {
					n7 = 17;
				} else {
					int low = j3 & 3;
					if (j3 > 0) {
						n7 = low;
					}
				}
				ww = n7 << 3 << 7;
				break;
			}
			case 8:
				ww = objectSizes[map_block_id]<<7;
				break;
			case 18:
				ww = objectSizes[map_block_id]<<7;
				if (levelIndex == 1) {
					ww *= 3;
				}
				yy += blockState[blockData[base + 5] * 7 + 4];
				break;
			case 19:
				ww = objectSizes[map_block_id]<<7;
				break;
			case 23:
				ww = objectSizes[map_block_id]<<7;
				break;
			case 30:
				ty = blockData[base + 5] * 7;
				ww = (objectSizes[map_block_id]<<7) - Math.abs(blockState[ty + 3]);
				if (blockData[base + 1] == 1) {
					xx += blockState[ty + 3];
				}
				break;
			default:
				ww = objectSizes[map_block_id]<<7;
				ty = blockData[base + 5] * 7;
				xx += blockState[ty + 3];
				yy += blockState[ty + 4];
				break;
		}

		if (playerX < xx || playerX >= xx + ww) {
			return;
		}

		int by1 = -1;
		if (prevX >= xx && prevX < xx + ww && (by1 = getCurrentFramSize(map_block_id, prevX - xx)) >= 0) {
			by1 += yy;
		}

		int h = getCurrentFramSize(map_block_id, playerX - xx);
		int by2 = h + yy;

		// the player came from above the surface or is close enough to it
		flag1 = by1 < 0 && playerY <= by2 + 1152 || prevY <= by1;

		flag2 = playerY >= by2 - 1152;

		if ((flag1 && flag2)) {
			playerY = by2;

			if(playerState != 5 && playerState != 6)
				speed = curX;

			black_yoffset = base;
			updateLag();
			enemiesJumped = 0;
			int flags = typeFlags[map_block_id];
			if(((flags == 1 || flags == 5 || flags == 6) && blockData[base + 4] == 0))
				blockData[base + 4] = 1;

			if(map_block_id == 20 || map_block_id == 21) {
				if(playerState != 8)
					setState(8);
			}
			else if ( map_block_id == 16 || map_block_id == 9 ) {
				setState(0);
			}
			else {
				setState(5);
			}
		}
	}

	// Height of an object's surface at the given horizontal offset.
	private static int getCurrentFramSize(int map_block_id, int offset) {
		int set = cellTypeIndex[map_block_id];
		if (set == -1) {
			if (map_block_id != 6 && map_block_id != 4 && map_block_id != 23 && map_block_id != 27) {
				if (map_block_id == 7)
					return 0;
				return 256;
			}
			return 256;
		}
		if (map_block_id == 18)
			return cellHeights[80] << 7;
		if (map_block_id != 6 && map_block_id != 4) {
			short[] tiles = tileSets[set];
			int px = offset >> 7;
			int half = (px >> 4) & 1;
			short cell = tileCells[(tiles[px >> 5] << 1) + half];
			int cell_type = cellTypeOf(cell);
			short solid = cell_type >= 0 && cell_type < 19 ? cell : (short) -1;
			if (solid == -1)
				return 0;
			int solid_type = cellTypeOf(solid);
			int x = offset >> 7;
			int tile_left = x >> 4 << 4;
			return (cellHeights[solid] + GameListener.tileHeights[solid_type][x - tile_left]) << 7;
		}
		return 256;
	}

	// Returns the side of the block the player ran into: 0 top, 1 right, 2 bottom, 3 left,
	// -1 when there is no overlap, -2 when the side cannot be told.
	private static int probeDirection(int tile_x, int tile_y, int tiles_w, int tiles_h) {
		int hh = tiles_h << 7;
		int ww = tiles_w << 7;
		int yp = tile_y << 7;
		int xp = tile_x << 7;
		int r = -1;
		int xe = xp + ww;
		int ye = yp + hh;
		boolean xx = playerX + 768 >= xp && playerX - 1152 < xe;
		boolean yy = playerY - 128 >= yp && playerY - 1920 < ye;

		if ((xx && yy)) {
			int ll = -1;
			int mx = playerX - prevX;
			int my = playerY - prevY;

			if (mx > 0)
				ll = xp + mx - (playerX + 768);
			else if (mx < 0)
				ll = playerX - 1152 - (mx + xe);

			int rr = -1;
			if (my > 0)
				rr = yp + my - (playerY - 128);
			else if (my < 0)
				rr = playerY - 1920 - (my + ye);

			if (ll >= 0 && rr >= 0) {
				if (ll * (my > 0 ? my : -my) > rr * (mx > 0 ? mx : -mx))
					ll = -1;
				else
					rr = -1;
			}

			if (rr >= 0)
				r = my > 0 ? 0 : 2;
			else if (ll >= 0)
				r = mx > 0 ? 3 : 1;
			else
				r = -2;
		}
		return r;
	}

	private static void reset(boolean jump) {
		if(jump) {
			if(facing == 0)
				curX = -832;
			else if(facing == 1)
				curX = 832;
			curY = -1664;
		} else {
			if(curX < 0)
				curX = Math.max(curX, -416);
			else if(curX > 0)
				curX = Math.min(curX, 416);
			curY = -1664;
		}

		setState(8);

		applyPhysics();
	}

	private static int frame = 0;
	private static GameObject[] objects;
	private static short[] tileCells;
	private static int columnCount;
	private static int rowCount;
	private static int layer;
	private static GameObject[][] objectGrid;
	private static int playerState;
	private static int playerX;
	private static int playerY;
	private static int prevX;
	private static int prevY;
	private static int speed;
	private static int curX;
	private static int curY;
	private static boolean enabled;
	private static int black_yoffset;
	private static int enemiesJumped;
	private static long lastTime;
	private static byte[] cellHeights;
	private static byte[] blockData;
	private static short[][] tileSets;
	private static final int[] typeFlags;
	private static final int[] cellTypeIndex;
	private static final int[] objectSizes;
	private static int[] blockState;
	private static int bg;
	private static int levelIndex;
	private static int facing;
}
