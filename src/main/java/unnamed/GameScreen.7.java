package unnamed;

public final class GameScreen implements GameListener {

    private static int tickCount = 0;
    private static Sprite[] sprites;
    private static short[] tileFlags;
    private static int lookAhead;
    private static int floorY;
    private static int cameraRow;
    private static int viewLeft;
    private static int viewTop;
    private static int cameraOffset;
    private static int pendingShift;
    private static int viewRight;
    private static int viewBottom;
    private static int scrollStep;
    private static Sprite[][] spriteGrid;
    private static int stage;
    private static int playerX;
    private static int playerY;
    private static int curX;
    private static int dirCounter;
    private static int menuOffsetB;
    private static int blockedFrames;
    private static boolean done;
    private static int activeIndex;
    private static final int[][] tileMap;
    private static long seed;
    private static long alternateTime;
    private static boolean locked;
    private static boolean flashActive;
    private static byte[] tileLimits;
    private static byte[] entityData;
    private static final int[] typeOf;
    private static final int[] objectSizes;
    private static int[] blockState;
    private static Sprite[][] frameSets;
    private static Sprite[][] animationSets;
    private static int[] blockPos;

    private static void updateBlock( int index, int speed, int cellX, int cellY ) {
        final int curSpeed = speed * 100 / 100;
        boolean physicsChanged = false;
        boolean collided = false;

        final int ofs = entityData[index + 5 ] * 7;
        final int type;
        final int typ = typeOf[ type = blockState[ ofs ] ];

        switch ( typ ) {
            case 5:
                int vv = curSpeed << 7;
                if ( blockState[ ofs + 3 ] != vv ) {
                    final int add = vv > 0 ? 288 : -288;
                    int next = blockState[ ofs + 3 ] + add;
                    if ( add > 0 && next > vv || add < 0 && next < vv ) {
                        next = vv;
                    }

                    if ( activeIndex  == index ) {
                        playerX += next - blockState[ ofs + 3 ];
                        playerY += Math.abs( next / 2 ) - blockState[ ofs + 4 ];
                        playerX = playerX & ~127 | next & 127;
                    }
                    blockState[ ofs + 3 ] = next;
                    blockState[ ofs + 4 ] = Math.abs( next / 2 );
                    break;
                }

                cellX += blockState[ ofs + 3 ] >> 7;
                cellY += blockState[ ofs + 4 ] >> 7;
            case 1:

                blockState[ ofs + 6 ] += 224;
                blockState[ ofs + 4 ] += blockState[ ofs + 6 ];
                final int width = objectSizes[ type ];

                if ( cellX < viewLeft - width || cellX > viewRight || cellY < viewTop - 16 || cellY > viewBottom ) {
                    if ( ( cellY << 7 ) + blockState[ ofs + 4 ] >> 14 > floorY ) {
                        blockState[ ofs + 4 ] = 0;
                        blockState[ ofs + 6 ] = 0;
                        entityData[ index + 4 ] = ( byte ) ( typ == 1 ? 0 : 2 );
                    }
                    physicsChanged = true;
                } else if ( activeIndex  == index ) {
                    if ( blockState[ ofs + 6 ] > 1344 ) {
                        blockedFrames = 1344;
                        physicsChanged = true;
                    } else {
                        playerY += blockState[ ofs + 6 ];
                    }
                }
                break;

            case 2:
            case 3:
            case 6:
                collided = checkMove( cellX, cellY, curSpeed, index, 32, 288, 9 );
                break;

            case 4:
                int y = blockState[ ofs + 4 ];
                int speedv = blockState[ ofs + 6 ];

                switch ( blockState[ ofs + 1 ] ) {
                    case 0:
                        if ( ( y += speedv += 128 ) > 2048 ) {
                            y = 2048;
                            blockState[ ofs + 2 ] = 20;
                            blockState[ ofs + 1 ] = 1;
                        }
                        break;
                    case 1:
                        if ( --blockState[ ofs + 2 ] == 0 ) {
                            speedv = 0;
                            blockState[ ofs + 1 ] = 2;
                        }
                        break;
                    case 2:
                        if ( ( y -= speedv += 128 ) <= 0 ) {
                            y = 0;
                            blockState[ ofs + 2 ] = 20;
                            blockState[ ofs + 1 ] = 3;
                        }
                        break;
                    case 3:
                        if ( --blockState[ ofs + 2 ] == 0 ) {
                            speedv = 0;
                            blockState[ ofs + 1 ] = 0;
                        }
                        break;
                }
                blockState[ ofs + 4 ] = y;
                blockState[ ofs + 6 ] = speedv;
                break;

            case 7:
                collided = checkMove( cellX, cellY, curSpeed, index, 32, 288, 9 );
                break;

            case 8:
                collided = checkMove( cellX, cellY, curSpeed, index, 8, 48, 6 );
                break;
            case 9:
                int v = blockState[ ofs + 1 ];

                if ( v == 2 ) {
                    blockState[ ofs + 6 ] += 168;
                    blockState[ ofs + 4 ] += blockState[ ofs + 6 ];

                    if ( ( cellY << 7 ) + blockState[ ofs + 4 ] >> 14 > floorY ) {
                        blockState[ ofs + 4 ] = 0;
                        blockState[ ofs + 6 ] = 0;
                        entityData[ index + 4 ] = 2;
                        blockState[ ofs + 1 ] = 0;
                    }

                    if ( activeIndex  == index ) {
                        if ( blockState[ ofs + 6 ] > 448 ) {
                            blockedFrames = blockState[ ofs + 6 ];
                            physicsChanged = true;
                        } else {
                            playerY += blockState[ ofs + 6 ];
                        }
                    }
                }

                if ( v == 0 ) {
                    blockState[ ofs + 1 ] = 1;
                    blockState[ ofs + 2 ] = 5;
                } else if ( v == 1 ) {
                    if ( --blockState[ ofs + 2 ] == 0 ) {
                        blockState[ ofs + 1 ] = 2;
                    }
                }
                break;

            case 10:
                if ( activeIndex  == index ) {
                    v = -( dirCounter / 256 );
                    if ( dirCounter != 0 ) {
                        v += dirCounter > 0 ? -2 : 2;
                    }

                    if ( blockState[ ofs + 4 ] + ( v / 2 << 7 ) <= ( entityData[ index + 1 ] ) << 4 << 7 ) {
                        blockState[ ofs + 2 ] = ( blockState[ ( ofs ) + 2 ] + 20 + v ) % 20;
                        blockState[ ( ofs ) + 4 ] += v / 2 << 7;
                    } else {
                        physicsChanged = true;
                    }
                    playerY = ( ( cellY ) << 7 ) + blockState[ ( ofs ) + 4 ] + computeOffset( type, playerX - ( ( cellX ) << 7 ) );
                    collided = true;
                }
                break;

            case 11:
                boolean tmpflag = ( ( int ) ( entityData[ index + 7 ] ) << 7 ) + entityData[ ( index ) + 2 ] >= viewLeft - 64 && ( ( entityData[ index + 7 ] ) << 7 ) + entityData[ index + 2 ] <= viewRight + 64 && ( ( ( int ) ( entityData[ index + 8 ] ) ) << 7 ) + entityData[ index + 3 ] >= viewTop - 16 && ( ( ( int ) ( entityData[ index + 8 ] ) ) << 7 ) + entityData[ index + 3 ] <= viewBottom;

                if ( entityData[ index + 4 ] == 1 ) {
                    if ( entityData[ index + 1 ] == 0 && blockState[ ofs + 3 ] > -8192 ) {
                        blockState[ ofs + 3 ] += blockState[ ofs + 5 ];
                    } else if ( entityData[ index + 1 ] == 1 && blockState[ ofs + 3 ] < 8192 ) {
                        blockState[ ofs + 3 ] += blockState[ ofs + 5 ];
                    } else {
                        if ( !tmpflag ) {
                            blockState[ ofs + 3 ] = 0;
                            entityData[ index + 4 ] = 0;
                        }
                    }
                }

                break;
        }
        if ( activeIndex  == index ) {
            if ( collided && stage != 10 ) {
                final boolean rising = curSpeed > 0;
                final boolean falling = blockState[ ofs + 1 ] == 1 || blockState[ ofs + 1 ] == 2;

                if ( ( rising && falling || !rising && !falling || blockState[ ofs ] == 27 ) && tileType( tileIndex( playerX >> 11, playerY - 1920 >> 11 ) ) != -1 ) {
                    startRace( 4 );
                    return;
                }
            }

            if ( physicsChanged ) {
                menuOffsetB = dirCounter;
                blockedFrames = 0;
                setMode( 7 );
                if ( typ == 10 ) {
                    applyPhysics();
                }
            }
        }
    }

    private static void initBlock( int x, int y, int index, int type ) {
        blockPos[ ( index ) + 1 ] = y;
        blockPos[ ( index ) + 11 ] = x;

        blockPos[ ( index ) + 2 ] = x;
        blockPos[ ( index ) + 3 ] = y;

        final byte tmp = entityData[ type + 1 ];

        blockPos[ ( index ) + 0 ] = tmp;
        blockPos[ ( index ) + 6 ] = 0;
        blockPos[ ( index ) + 10 ] = type;
        final int s = Animator.newId();

        switch ( tmp ) {
            case 11:
                Animator.setFrameSet( s, animationSets[ 0 ] );
                blockPos[ ( index ) + 7 ] = 0;
                break;

            case 12:
                blockPos[ ( index ) + 7 ] = 20;
                Animator.setFrameSet( s, animationSets[4] );
                break;

            case 13:
                blockPos[ ( index ) + 4 ] = 176;
                blockPos[ ( index ) + 7 ] = 1;
                Animator.setFrameSet( s, animationSets[0] );
                break;
            case 14:
                Animator.setFrameSet( s, animationSets[ 3 ] );
                break;
            case 15:
                Animator.setFrameSet( s, animationSets[ 5 ] );
                break;
            default:
                break;
        }
        blockPos[ ( index ) + 9 ] = s;
        updateEntities();
    }

    private static void updateEntities() {
        if ( stage == 11 ) {
            return;
        }

        // each entity occupies 12 consecutive slots of blockPos
        for ( int i = 0; i < blockPos.length; i += 12 ) {
            int objType;

            if ( ( objType = blockPos[ i ] ) == -1 ) {
                continue;
            }
            final int rawX = blockPos[ ( i ) + 2 ];
            final int rawY = blockPos[ ( i ) + 3 ];
            final int tileX = rawX >> 14;
            final int tileY = rawY >> 14;
            final int pixX = rawX >> 7;
            final int pixY = rawY >> 7;
            final int playerTileX = playerX >> 14;
            final int playerTileY = playerY >> 14;

            if ( Math.abs( tileX - playerTileX ) <= 8 && Math.abs( tileY - playerTileY ) <= 8 || ( pixX ) + 16 >= viewLeft && ( pixX ) <= viewRight && ( pixY ) + 16 >= viewTop && ( pixY ) <= viewBottom ) {
                final int s = blockPos[ ( i ) + 9 ];
                final Object spr = null;
                final int f = Animator.frameIndex[ s ];
                Sprite sf = Animator.sprites[ s ][ f ];
                final int pX = 0;
                final int playNow = sf.height << 7;
                int playZero;

                if ( objType != 4 && stage != 10 && ( playZero = overlapCheck( pixX, pixY, sf.width, sf.height ) ) != -1 ) {
                    if ( stage == 8 || stage == 6 || stage == 13 ) {
                        if ( objType == 12 && blockPos[ ( i ) + 6 ] == 2 && !locked && !flashActive ) {
                            startRace( 0 );
                        } else {
                            if ( stage == 8 && blockedFrames >= 0 ) {
                                setFlag( false );
                            }
                            stepEntity( i, true );
                        }
                    } else if ( flashActive ) {
                        stepEntity( i, true );
                    } else if ( !locked ) {
                        startRace( 0 );
                        return;
                    }
                }

                int iX, iY;
                switch ( blockPos[ i ] ) {
                    case 4:
                        Animator.advance( s );
                        blockPos[ ( i ) + 5 ] += 224;
                        blockPos[ ( i ) + 2 ] += blockPos[ ( i ) + 4 ];
                        blockPos[ ( i ) + 3 ] += blockPos[ ( i ) + 5 ];
                        final int fallX = blockPos[ ( i ) + 2 ];
                        final int fallY = blockPos[ ( i ) + 3 ];
                        if ( blockPos[ ( i ) + 5 ] > 0 ) {
                            // bottom edge of the sprite, tested against the ground level of its cell
                            final int bottom = fallY + playNow;
                            final int cellCol = fallX >> 11;
                            final int cellRow = bottom >> 11;
                            final int cell = tileIndex( cellCol, cellRow );
                            final int kind = tileType( cell );
                            final int depth = ( bottom >> 7 ) - ( cellRow << 4 );
                            if ( kind >= 0 && kind < 19 && depth >= tileLimits[ cell ] ) {
                                blockPos[ ( i ) + 3 ] -= depth - tileLimits[ cell ] + 1 << 7;
                                blockPos[ ( i ) + 4 ] = -592;
                                blockPos[ ( i ) + 5 ] = -1280;
                                if ( blockPos[ ( i ) + 6 ] == 0 ) {
                                    Animator.setFrameSet( s, frameSets[ 2 ] );
                                }
                            }
                        }
                        break;
                    case 11:
                        Animator.advance( s );
                        final int h = blockPos[ ( i ) + 1 ];
                        final int n = blockPos[ ( i ) + 11 ];
                        switch ( blockPos[ ( i ) + 6 ] ) {
                            case 0:
                                if ( blockPos[ ( i ) + 7 ]++ > 10 ) {
                                    final int j = playerX - n >> 7;
                                    final int k = playerY - h >> 7;
                                    int distX = j;
                                    int distY = k;

                                    if ( distX < 0 ) {
                                        distX = -distX;
                                    }

                                    if ( distY < 0 ) {
                                        distY = -distY;
                                    }
                                    blockPos[ ( i ) + 4 ] = 0;
                                    blockPos[ ( i ) + 5 ] = 0;

                                    if ( distY < 59 && distX < 59 ) {
                                        if ( distX > 29 ) {
                                            if ( j > 0 ) {
                                                blockPos[ ( i ) + 4 ] = 1024;
                                            } else {
                                                blockPos[ ( i ) + 4 ] = -1024;
                                            }
                                        } else if ( j > 0 ) {
                                            blockPos[ ( i ) + 4 ] = 512;
                                        } else {
                                            blockPos[ ( i ) + 4 ] = -512;
                                        }
                                        if ( distY > 29 ) {
                                            if ( k > 0 ) {
                                                blockPos[ ( i ) + 5 ] = 1024;
                                            } else {
                                                blockPos[ ( i ) + 5 ] = -1024;
                                            }
                                        } else if ( k - 8 > 0 ) {
                                            blockPos[ ( i ) + 5 ] = 512;
                                        } else {
                                            blockPos[ ( i ) + 5 ] = -512;
                                        }
                                        blockPos[ ( i ) + 6 ]++;
                                        if ( j > 0 ) {
                                            Animator.setFrameSet( s, animationSets[ 1 ] );
                                        } else {
                                            Animator.setFrameSet( s, animationSets[ 0 ] );
                                        }
                                    }
                                }
                                break;

                            case 2:
                                if ( blockPos[ ( i ) + 7 ]++ > 20 ) {
                                    blockPos[ ( i ) + 5 ] = -blockPos[ ( i ) + 5 ];
                                    blockPos[ ( i ) + 4 ] = -blockPos[ ( i ) + 4 ];
                                    blockPos[ ( i ) + 6 ]++;
                                }

                                break;

                            case 1:
                                int iX2;
                                int iY2;

                                blockPos[ ( i ) + 2 ] += blockPos[ ( i ) + 4 ];
                                blockPos[ ( i ) + 3 ] += blockPos[ ( i ) + 5 ];
                                if ( ( iX2 = n - rawX >> 7 ) < 0 ) {
                                    iX2 = -iX2;
                                }
                                if ( ( iY2 = h - rawY >> 7 ) < 0 ) {
                                    iY2 = -iY2;
                                }
                                if ( iY2 <= 30 && iX2 <= 30 ) {
                                    break;
                                }
                                blockPos[ ( i ) + 7 ] = 0;
                                blockPos[ ( i ) + 6 ]++;
                                break;

                            case 3:
                                blockPos[ ( i ) + 2 ] += blockPos[ ( i ) + 4 ];
                                blockPos[ ( i ) + 3 ] += blockPos[ ( i ) + 5 ];
                                if ( ( iX = n - rawX >> 7 ) < 0 ) {
                                    iX = -iX;
                                }
                                if ( ( iY = h - rawY >> 7 ) < 0 ) {
                                    iY = -iY;
                                }

                                if ( iY <= 0 && iX <= 0 ) {
                                    blockPos[ ( i ) + 3 ] = h;
                                    blockPos[ ( i ) + 2 ] = blockPos[ ( i ) + 11 ];
                                    blockPos[ ( i ) + 7 ] = 0;
                                    blockPos[ ( i ) + 6 ] = 0;
                                }
                                break;
                        }
                        break;
                    case 12:
                        Animator.advance( s );
                        switch ( blockPos[ ( i ) + 6 ] ) {
                            case 0:
                                if ( ( iX = playerX - rawX >> 7 ) < 0 ) {
                                    if ( rawX >= blockPos[ ( i ) + 11 ] - 8192 ) {
                                        blockPos[ ( i ) + 4 ] = -208;
                                        Animator.setFrameSet( s, animationSets[ 4 ] );

                                    } else {
                                        blockPos[ ( i ) + 4 ] = 208;
                                        Animator.setFrameSet( s, animationSets[ 5 ] );
                                    }
                                } else if ( rawX > blockPos[ ( i ) + 11 ] + 8192 ) {
                                    blockPos[ ( i ) + 4 ] = -208;
                                    Animator.setFrameSet( s, animationSets[ 4 ] );
                                } else {
                                    blockPos[ ( i ) + 4 ] = 208;
                                    Animator.setFrameSet( s, animationSets[ 5 ] );
                                }

                                if ( ( iY = playerY - rawY >> 7 ) < 0 ) {
                                    blockPos[ ( i ) + 5 ] = -17 << GameUtil.randomBits( 4 );
                                } else {
                                    blockPos[ ( i ) + 5 ] = 17 << GameUtil.randomBits( 4 );
                                }
                                blockPos[ ( i ) + 6 ]++;
                                break;

                            case 2:
                                blockPos[ ( i ) + 8 ]--;
                                if ( blockPos[ ( i ) + 8 ] < 0 ) {
                                    blockPos[ ( i ) + 8 ] = 10;
                                    blockPos[ ( i ) + 7 ]++;
                                    if ( blockPos[ ( i ) + 7 ] > 2 ) {
                                        blockPos[ ( i ) + 6 ] = 0;
                                        blockPos[ ( i ) + 7 ] = 20;
                                    }
                                }
                                break;
                            case 1:
                                blockPos[ ( i ) + 2 ] += blockPos[ ( i ) + 4 ];
                                blockPos[ ( i ) + 3 ] += blockPos[ ( i ) + 5 ];
                                if ( ( iX = playerX - rawX >> 7 ) < 0 ) {
                                    iX = -iX;
                                }
                                if ( iX > 40 ) {
                                    blockPos[ ( i ) + 7 ]--;
                                    if ( blockPos[ ( i ) + 7 ] < 0 ) {
                                        blockPos[ ( i ) + 7 ] = 0;
                                        blockPos[ ( i ) + 8 ] = 10;
                                        blockPos[ ( i ) + 6 ] = 2;
                                    }
                                    if ( iX > 60 ) {
                                        blockPos[ ( i ) + 6 ] = 0;
                                    }
                                }
                                break;
                        }
                        break;
                    case 13:
                        switch ( blockPos[ ( i ) + 6 ] ) {
                            case 0:
                                final int w = sf.width << 7;
                                final int spriteH = sf.height << 7;

                                blockPos[ ( i ) + 2 ] += blockPos[ ( i ) + 4 ];
                                final int movedX = blockPos[ ( i ) + 2 ];
                                final int column;
                                if ( blockPos[ ( i ) + 4 ] < 0 ) {
                                    column = movedX >> 11;
                                } else {
                                    column = movedX + w - 1 >> 11;
                                }
                                final int r;

                                if ( ( int ) ( r = tileType( tileIndex( column, rawY + spriteH + 1024 >> 11 ) ) ) != 1 ) {
                                    if ( blockPos[ ( i ) + 4 ] < 0 ) {
                                        blockPos[ ( i ) + 2 ] = column + 1 << 11;
                                    } else {
                                        blockPos[ ( i ) + 2 ] = ( column << 4 ) - sf.width << 7;
                                    }
                                    blockPos[ ( i ) + 4 ] = -blockPos[ ( i ) + 4 ];
                                }

                                if ( playerX > movedX - spanOf( i ) && playerX < movedX ) {
                                    blockPos[ ( i ) + 6 ] = 1;
                                }
                                break;
                            case 1:
                                if ( blockPos[ ( i ) + 7 ] < 8 ) {
                                    blockPos[ ( i ) + 7 ]++;
                                } else {
                                    blockPos[ ( i ) + 6 ] = 2;
                                }
                                break;

                            case 2:
                                if ( blockPos[ ( i ) + 7 ] > 2 ) {
                                    blockPos[ ( i ) + 7 ]--;
                                } else {
                                    if ( playerX > rawX - spanOf( i ) && playerX < rawX ) {
                                        blockPos[ ( i ) + 6 ] = 1;
                                    } else {
                                        blockPos[ ( i ) + 6 ] = 0;
                                    }
                                }
                                break;
                        }

                        if ( stage == 10 ) {
                            break;
                        }
                        final int range = rangeOf( i );

                        if ( ( playZero = overlapCheck( pixX - range, pixY, range, sf.height ) ) != -1 ) {
                            if ( flashActive ) {
                                stepEntity( i, true );
                            } else {
                                if ( !locked ) {
                                    startRace( 0 );
                                }
                            }
                        }
                        break;
                    case 14:
                        switch ( blockPos[ ( i ) + 6 ] ) {
                            case 0:
                                blockPos[ ( i ) + 7 ] = 0;
                                blockPos[ ( i ) + 8 ] = 8;
                                if ( playerX > rawX - 6144 && playerX < rawX && playerY > rawY - 2048 && playerY < rawY + 4096 ) {
                                    blockPos[ ( i ) + 6 ] = 1;
                                    blockPos[ ( i ) + 7 ] = 0;
                                    blockPos[ ( i ) + 8 ] = 0;
                                }

                                break;
                            case 1:
                                blockPos[ ( i ) + 7 ] -= 4;
                                blockPos[ ( i ) + 8 ] += 4 * cosDeg( 4 * blockPos[ ( i ) + 7 ] ) >> 10;

                                if ( ( playZero = overlapCheck( pixX + blockPos[ ( i ) + 7 ],
                                        pixY + blockPos[ ( i ) + 8 ], 2 * animationSets[ 4 ][ 0 ].width, animationSets[ 4 ][ 0 ].height ) ) != -1 ) {
                                    if ( !locked && !flashActive ) {
                                        startRace( 0 );
                                    }
                                }
                                iX = pixX + blockPos[ ( i ) + 7 ] - viewLeft;
                                iY = pixY + blockPos[ ( i ) + 8 ] - viewTop;
                                if ( iX < 0 || iX > 132 || iY < 0 || iY > 176 ) {
                                    blockPos[ ( i ) + 6 ] = 2;
                                }
                                break;
                        }
                        break;

                    case 15:
                        switch ( blockPos[ ( i ) + 6 ] ) {
                            case 0:
                                blockPos[ ( i ) + 7 ] = animationSets[ 3 ][ 0 ].width;
                                blockPos[ ( i ) + 8 ] = 8;
                                if ( playerX < rawX + 6144 && playerX > rawX && playerY > rawY - 2048 && playerY < rawY + 4096 ) {
                                    blockPos[ ( i ) + 6 ] = 1;
                                    blockPos[ ( i ) + 7 ] = animationSets[ 3 ][ 0 ].width;
                                    blockPos[ ( i ) + 8 ] = 0;
                                }
                                break;
                            case 1:
                                blockPos[ ( i ) + 7 ] += 4;
                                blockPos[ ( i ) + 8 ] += 4 * cosDeg( 4 * blockPos[ ( i ) + 7 ] ) >> 10;
                                if ( ( playZero = overlapCheck( pixX + blockPos[ ( i ) + 7 ],
                                        pixY + blockPos[ ( i ) + 8 ], 2 * animationSets[6][0].width, animationSets[6][0].height ) ) != -1 ) {
                                    if ( !locked && !flashActive ) {
                                        startRace( 0 );
                                    }
                                }
                                iX = pixX + blockPos[ ( i ) + 7 ] - viewLeft;
                                iY = pixY + blockPos[ ( i ) + 8 ] - viewTop;
                                if ( iX < 0 || iX > 132 || iY < 0 || iY > 176 ) {
                                    blockPos[ ( i ) + 6 ] = 2;
                                }
                                break;
                        }
                        break;
                }
            } else {
                stepEntity( i, false );
            }
        }
    }
}
