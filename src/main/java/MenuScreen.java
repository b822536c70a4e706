/*
 * Drives the game's front-end screens as a small state machine kept in the byte field state.
 * paintState draws the screen for the current state, and handleKey reacts to a key in that state.
 * A key often switches state, closes the shared text renderer or starts play through
 * GameCanvas.beginTransition. attach must run before either, because it stores the GameCanvas,
 * midlet and Layer that the screens use and loads the menu images; release drops those references
 * again. Saves are checked through Boot.readRecord for records 1 and 2, and a first byte of -1
 * counts as no record.
 */
import engine.gfx.Background;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
    /**
     * Filled in attach: slot 0 is drawn at the top of the title and main screens, slot 1 is the
     * bouncing title image, slot 2 is drawn twice beside the menu entry, and slots 3 to 9 are menu
     * entries picked through menuOrder.
     */
    Image[] menuImages;
    Image sphinxImage;
    Image musicImage0;
    Image musicImage1;
    Image mainBanner;
    /**
     * Advanced by drawSplash after every 46 calls; any value other than 0 ends the splash.
     */
    private byte animPhase;
    private final boolean loaded;
    /**
     * Position in menuOrder, not in menuImages; handleMainKey keeps it between 0 and
     * menuOrder.length - 1 by wrapping.
     */
    public byte menuIndex;
    private byte[] menuOrder;
    private Layer portal;
    public Image[] iconImages;
    public Background optionsPanel;
    private boolean bounceDown;
    /**
     * Vertical shift of the title image, kept between -3 and 0 by updateBounce.
     */
    public int bounceOffset;
    String helpText;
    private boolean musicOn;
    /**
     * Current screen; it holds the STATE_ values, but paintState and handleKey compare it against
     * plain numbers.
     */
    private byte state;
    /**
     * Incremented once per paintState and once per drawSplash call; drawSplash resets it once it
     * passes 45.
     */
    private int frameCount;
    private final byte STATE_SPLASH = 0;
    private final byte STATE_TITLE = 1;
    private final byte STATE_MENU = 2;
    private final byte STATE_MAIN = 3;
    private final byte STATE_SETTINGS = 4;
    private final byte STATE_HELP = 5;
    private final byte STATE_ABOUT = 6;
    private final byte STATE_MORE_GAMES = 7;
    private final byte STATE_EMPTY = 8;
    private final byte STATE_NO_ARCHIVE = 9;
    private final byte STATE_RESTART = 10;
    private final byte STATE_QUIT_CONFIRM = 11;
    private final byte STATE_QUIT_FAREWELL = 12;
    private final byte STATE_LOSE = 13;
    private final byte STATE_COPYRIGHT = 14;
    private GameCanvas game;
    private CMidlet midlet;
    /**
     * Static, so it outlives each MenuScreen: only the first instance built starts at the splash
     * state, and later ones open at the main menu.
     */
    private static boolean firstRun = true;

    /**
     * Must run before paintState or handleKey, since every draw and key path dereferences game,
     * and states 0, 7, 11 and 12 use portal. With showMoreGames on, menuOrder gets seven entries
     * including image 5, which confirms into STATE_MORE_GAMES; otherwise it gets six.
     */
    public void attach(GameCanvas game, CMidlet midlet, Layer portal) {
        this.game = game;
        this.midlet = midlet;
        this.portal = portal;
        menuImages = new Image[10];
        menuImages[0] = GameUtil.loadImage("img/menu");
        menuImages[1] = GameUtil.loadImage("img/main");
        menuImages[2] = GameUtil.loadImage("img/j");
        menuImages[3] = GameUtil.loadImage("img/0");
        menuImages[4] = GameUtil.loadImage("img/1");
        menuImages[5] = GameUtil.loadImage("img/more");
        menuImages[6] = GameUtil.loadImage("img/3");
        menuImages[7] = GameUtil.loadImage("img/4");
        menuImages[8] = GameUtil.loadImage("img/5");
        menuImages[9] = GameUtil.loadImage("img/6");
        mainBanner = GameUtil.loadImage("img/main2");
        // indices into menuImages that the main menu cycles through
        if (game.showMoreGames) {
            byte[] withMore = new byte[]{3, 4, 5, 6, 7, 8, 9};
            menuOrder = withMore;
        } else {
            byte[] withoutMore = new byte[]{3, 4, 6, 7, 8, 9};
            menuOrder = withoutMore;
        }

    }

    /**
     * After this, any draw or key path that reaches game, midlet or portal dereferences null until
     * attach runs again.
     */
    public void release() {
        game = null;
        midlet = null;
        portal = null;
    }

    /**
     * Loads the sphinx image lazily and draws it centred (anchor 3) while animPhase is 0. On the
     * 46th call frameCount reaches 46 > 45, so the image is dropped and animPhase becomes 1. The
     * same call then takes the else branch and sets STATE_TITLE without drawing.
     */
    private void drawSplash(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        ++frameCount;
        if (frameCount > 45) {
            sphinxImage = null;
            frameCount = 0;
            ++animPhase;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        if (animPhase == 0) {
            if (sphinxImage == null) {
                sphinxImage = GameUtil.loadImage("img/sphinx");
            }

            graphics.drawImage(sphinxImage, game.screenWidth / 2, game.screenHeight / 2, 3);
        } else {
            state = STATE_TITLE;
        }

    }

    /**
     * Moves bounceOffset one step per call and reverses at the ends: from 0 it goes -1, -2, -3,
     * flips bounceDown, then climbs -2, -1, 0 and flips back, a six-call cycle.
     */
    public void updateBounce() {
        if (bounceDown) {
            ++bounceOffset;
            if (bounceOffset >= 0) {
                bounceDown = false;
            }
        } else {
            --bounceOffset;
            if (bounceOffset <= -3) {
                bounceDown = true;
            }
        }

    }

    /**
     * Loads both images once, then places them against the screen centre: music0 above it (anchor
     * 33 puts its bottom edge there) and music1 below it (anchor 17 puts its top edge there).
     */
    private void drawMusic(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        if (musicImage0 == null) {
            musicImage0 = GameUtil.loadImage("img/music0");
        }

        if (musicImage1 == null) {
            musicImage1 = GameUtil.loadImage("img/music1");
        }

        graphics.drawImage(musicImage0, game.screenWidth / 2, game.screenHeight / 2, 33);
        graphics.drawImage(musicImage1, game.screenWidth / 2, game.screenHeight / 2, 17);
        graphics.setColor(16777215);
        game.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
    }

    /**
     * The offset is used before updateBounce runs, so each frame draws the value from the previous
     * call. menuImages[1] sits 20 pixels above the bottom and rises by up to 3.
     */
    private void drawTitle(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        graphics.drawImage(menuImages[0], game.screenWidth >> 1, 0, 17);
        graphics.drawImage(menuImages[1], game.screenWidth / 2, game.screenHeight - 20 + bounceOffset, 33);
        updateBounce();
        graphics.drawImage(mainBanner, game.screenWidth / 2, game.screenHeight - 2, 33);
    }

    /**
     * The entry image menuOrder[menuIndex] is drawn 40 pixels above the bottom. menuImages[2] is
     * drawn right-aligned 40 pixels left of centre (anchor 24), and a mirrored copy (transform 2)
     * has its top-left corner 40 pixels right of centre, so the two copies flank the entry.
     */
    private void drawMain(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        graphics.drawImage(menuImages[0], game.screenWidth >> 1, 0, 17);
        graphics.drawImage(menuImages[menuOrder[menuIndex]], game.screenWidth / 2, game.screenHeight - 40, 17);
        graphics.drawImage(menuImages[2], game.screenWidth / 2 - 40, game.screenHeight - 40, 24);
        drawRegionImage(menuImages[2], graphics, 2, game.screenWidth / 2 + 40, game.screenHeight - 40);
        graphics.drawImage(mainBanner, game.screenWidth / 2, game.screenHeight - 2, 33);
    }

    /**
     * Draws the whole image through drawRegion with a MIDP Sprite transform, where 2 mirrors
     * horizontally, anchored at its top-left corner (anchor 0).
     */
    public static void drawRegionImage(Image image, Graphics graphics, int transform, int x, int y) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 0);
    }

    /**
     * Shows the title, an 80 by 2 pixel rule starting at y 40, and the prefix joined with
     * game.dataStrings[1] centred on the vertical midline.
     */
    private void drawMoreGames(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("更多游戏", game.screenWidth >> 1, 10, 17); //title
        graphics.fillRect((game.screenWidth >> 1) - 40, 40, 80, 2);//分割线
        graphics.drawString("请访问：" + game.dataStrings[1], game.screenWidth >> 1, game.screenHeight >> 1, 17);
        game.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
    }

    /**
     * Painting is left to game.game; keys for this state are still handled in handleKey case 4.
     */
    private void drawSettings(Graphics graphics) {
        game.game.paintMusicSettings(graphics);
    }

    /**
     * helpText goes to the renderer only while isOpen() is true, with screenWidth - 40 and a
     * height reduced by the title font and margins. On a 240 by 320 screen with a 16-pixel font
     * these are 200 and 320 - 30 - 16 - 10 = 264. drawAt then paints 20 pixels in, below the
     * title, and the page counter shows only when there is more than one page.
     */
    private void drawHelp(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        graphics.setColor(255,255,255);
        graphics.drawString("游戏帮助", game.screenWidth >> 1, 10, 17); //title
        if(game.renderer.isOpen()){
            game.renderer.drawText(helpText, game.screenWidth - 40, game.screenHeight - 30-game.font.getHeight() - 10, false, 0, 16777215);
        }
        game.renderer.drawAt(graphics, 20,10+game.font.getHeight());//offset for title
        if(game.renderer.getPageCount() > 1){
            graphics.drawString(game.renderer.getPage() + " / " + game.renderer.getPageCount(), game.screenWidth/2, game.screenHeight-25, 17);
        }
        game.drawSoftKeys(graphics, (byte)-1, (byte)1, 16777215);
    }
    /**
     * Same flow as drawHelp with narrower margins: the fixed contact text, split by #r markers
     * like helpText, gets screenWidth - 16 and is painted 8 pixels from the left.
     */
    private void drawAbout(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        graphics.setColor(255,255,255);
        graphics.drawString("游戏关于", game.screenWidth >> 1, 10, 17); //title
        if(game.renderer.isOpen()){
            String companyInfo = "" +
                    "运营商：#r示例娱乐集团#r" +
                    "客服电话: #r555-0100#r" +
                    "客服邮箱: #rservice@operator.example";
            game.renderer.drawText(companyInfo, game.screenWidth - 16, game.screenHeight - 30-game.font.getHeight() - 10, false, 0, 16777215);
        }
        game.renderer.drawAt(graphics, 8,10+game.font.getHeight());//offset for title
        if(game.renderer.getPageCount() > 1){
            graphics.drawString(game.renderer.getPage() + " / " + game.renderer.getPageCount(), game.screenWidth/2, game.screenHeight-25, 17);
        }
        game.drawSoftKeys(graphics, (byte)-1, (byte)1, 16777215);
    }

    /**
     * Paints nothing for state 8, and handleKey has no branch for that state either.
     */
    private void drawEmpty(Graphics graphics) {
    }

    /**
     * Both lines share the midline: anchor 33 puts the first line's bottom on it and anchor 17
     * puts the second line's top on it, so they stack. Reached when a new game would replace an
     * existing record 2.
     */
    private void drawRestartConfirm(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("重新开始游戏将", game.screenWidth / 2, game.screenHeight / 2, 33);
        graphics.drawString("覆盖存档是否继续", game.screenWidth / 2, game.screenHeight / 2, 17);
        game.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
    }

    public void drawQuitConfirm(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("是否退出游戏", game.screenWidth / 2, game.screenHeight / 2, 33);
        game.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
    }

    /**
     * State 13 has one way out: key -6 in handleKey returns to the main menu.
     */
    public void drawLose(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("游戏失败", game.screenWidth / 2, game.screenHeight / 2 - 20, 33);
        graphics.drawString("按确认返回主菜单", game.screenWidth / 2, game.screenHeight / 2, 33);
        game.drawSoftKeys(graphics, (byte)2, (byte)-1, 16777215);
    }

    /**
     * Shown when the continue entry finds record 2 empty; handleKey case 9 leaves only on -7.
     */
    private void drawNoArchive(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("无存档", game.screenWidth / 2, game.screenHeight / 2, 33);
        game.drawSoftKeys(graphics, (byte)-1, (byte)1, 16777215);
    }

    /**
     * Keys 52 and 2 (MIDP KEY_NUM4 and game action LEFT) step back, and 54 and 5 (KEY_NUM6 and
     * RIGHT) step forward. Keys 53, 8 and -6 confirm menuOrder[menuIndex], and any other key does
     * nothing. Record 1 is read on every call, even when the key only moves the selection.
     */
    private void handleMainKey(int key) {
        byte[] data = Boot.readRecord((byte) 1, 1);
        if (key == 52 || key == 2) {
            // Wraps to the last entry: with six entries, 0 becomes -1 and then 5.
            --menuIndex;
            if (menuIndex < 0) {
                menuIndex = (byte) (menuOrder.length - 1);
            }
        } else if (key != 54 && key != 5) {
            if (key == 53 || key == 8 || key == -6) {
                // Switches on the image index rather than the position, so each action stays tied
                // to its entry whether or not the more-games entry is present.
                switch(menuOrder[menuIndex]) {
                    case 0:
                        state = STATE_MORE_GAMES;
                        break;
                    default:
                        break;
                    case 3:
                        // New game: an empty record 2 starts play at once, otherwise STATE_RESTART
                        // asks before replacing it. continueAvailable is set whenever record 1 is
                        // not empty.
                        byte[] saveRecord = Boot.readRecord((byte)2, 1);
                        if (data[0] != -1) {
                            game.game.continueAvailable = 1;
                        }

                        game.game.setPaused(false);
                        if (saveRecord[0] == -1) {
                            GameCanvas.beginTransition(GameCanvas.STATE_GAME);
                        } else {
                            state = STATE_RESTART;
                        }

                        game.renderer.close();
                        break;
                    // Continue: an empty record 2 leads to the no-archive screen. Otherwise play
                    // starts with setPaused(true), where the new-game entry uses setPaused(false).
                    case 4:
                        byte[] savedGame = Boot.readRecord((byte)2, 1);
                        if (data[0] != -1) {
                            game.game.continueAvailable = 1;
                        }

                        if (savedGame[0] == -1) {
                            state = STATE_NO_ARCHIVE;
                        } else {
                            game.game.setPaused(true);
                            game.renderer.close();
                            GameCanvas.beginTransition(GameCanvas.STATE_GAME);
                        }

                        break;
                    case 5:
                        state = STATE_MORE_GAMES;
                        break;
                    case 6:
                        state = STATE_SETTINGS;
                        break;
                    // Help and about close the renderer on entry; their draw methods pass it text
                    // only while isOpen() is true.
                    case 7:
                        game.renderer.close();
                        state = STATE_HELP;
                        break;
                    case 8:
                        state = STATE_ABOUT;
                        game.renderer.close();
                        break;
                    case 9:
                        state = STATE_QUIT_CONFIRM;
                }
            }
        } else {
            // Wraps past the last entry back to 0.
            ++menuIndex;
            if (menuIndex >= menuOrder.length) {
                menuIndex = 0;
            }
        }

    }

    /**
     * Dispatches on the numeric state; each branch pages the renderer, changes state, or hands the
     * key to portal or the midlet.
     */
    public void handleKey(int key) {
        switch(state) {
            case 0:
                // During the splash layer, portal computes the music choice from the key and the
                // previous value; paintState applies it once the layer reports finished.
                musicOn = portal.handleKey(key, -6, -7, 53, -6, musicOn);
                break;
            // Any key leaves the title screen. The default selection is position 0 when record 1
            // is empty, else position 1, which in both menuOrder arrays is image 4, the continue
            // entry.
            case 2:
                state = STATE_MAIN;
                byte[] record = Boot.readRecord((byte)1, 1);
                if (record[0] == -1) {
                    menuIndex = 0;
                } else {
                    menuIndex = 1;
                }

                break;
            case 3:
                handleMainKey(key);
                break;
            // -6 toggles game.musicEnabled directly; -7 returns to the menu.
            case 4:
                if (key != -7) {
                    if (key == -6) {
                        game.musicEnabled = !game.musicEnabled;
                    }
                } else {
                    state = STATE_MAIN;
                }
                break;
            // 50 and 1 (KEY_NUM2 and UP) page back, 56 and 6 (KEY_NUM8 and DOWN) page forward, and
            // -7 returns to the menu.
            case 5:
                if (key != -7) {
                    if (key == 50 || key == 1) {
                        game.renderer.prevPage();
                    } else if (key == 56 || key == 6) {
                        game.renderer.nextPage();
                    }
                } else {
                    state = STATE_MAIN;
                }
                break;
            case 6:
                if (key != -7) {
                    if (key == 50 || key == 1) {
                        game.renderer.prevPage();
                    } else if (key == 56 || key == 6) {
                        game.renderer.nextPage();
                    }
                } else {
                    state = STATE_MAIN;
                }
                break;
            // -6 passes the key to portal and then quits the midlet; -7 returns to the menu.
            case 7:
                if (key == -7) {
                    state = STATE_MAIN;
                } else if (key == -6) {
                    portal.dispatchKey(key, -6, -7, -6, 53, midlet);
                    midlet.quit();
                }
                break;
            case 9:
                if (key == -7) {
                    state = STATE_MAIN;
                }
                break;
            case 10:
                // -6 starts a new game over the existing record; the renderer is closed on both
                // exits.
                if (key == -6) {
                    game.renderer.close();
                    GameCanvas.beginTransition(GameCanvas.STATE_GAME);
                } else if (key == -7) {
                    state = STATE_MAIN;
                    game.renderer.close();
                }
                break;
            case 11:
                // Confirming sets portal.pending and moves to state 12, where portal draws the
                // screen and routes keys.
                if (key == -6) {
                    portal.pending = 1;
                    state = STATE_QUIT_FAREWELL;
                } else if (key == -7) {
                    state = STATE_MAIN;
                }
                break;
            case 12:
                // Quits only when routeKey returns 1, clearing GameCanvas.running before
                // midlet.quit().
                key = portal.routeKey(key, -6, -7, -6, 53, midlet);
                if (key == 1) {
                    GameCanvas.running = false;
                    midlet.quit();
                }
                break;
            case 13:
                if (key == -6) {
                    state = STATE_MAIN;
                }
                break;
            case 14:
                handleCopyrightKey(key);
                break;
        }

    }

    /**
     * Key releases are ignored in every state.
     */
    public void onKeyReleased(int key) {
    }

    /**
     * The first state assignment is overridden at once, since firstRun picks splash for the first
     * instance and main for later ones. helpText is split into #r-separated segments and handed to
     * the renderer by drawHelp.
     */
    public MenuScreen() {
        loaded = false;
        helpText = "1.按键操作#r行走：左方向键/4键，右方向键/6键#r跳跃：上方向键/2键#r3攻击：OK键/5键#r技能快捷键：1键、3键、7键、9键、*键、#键#r属性菜单：右软键#r系统菜单：左软键#r" +
                "2.游戏规则#r生命值：被敌人攻击将损耗生命值，通过道具血瓶回复生命值。生命值为0时，游戏失败。生命上限可以通过成长石进行升级#r" +
                "魔力值：释放必杀技将消耗魔力值，可以使用道具魔瓶回复。魔法上限可以通过成长石进行升级#r" +
                "攻击力：通过炼金石升级武器可以永久提高攻击力。#r防御力：通过炼金石升级防御可以永久提高防御力。#r技  能： 消耗魔法值而释放出的特殊攻击方式，比普通攻击力更强。可以通过完成修罗竞技场任务习得技能。并且可以通过战魂石进行技能升级。#r存　档：每一关都会有一个固定的存储点，触发即可存储游戏进程。#r修罗竞技场：玩家提升战斗能力以及自身属性的特殊关卡，完成竞技场任务可以学习新技能，并且还有丰富的奖品。#r" +
                "3.道具规则#r血　瓶： 恢复自身的生命值，在游戏当中可以通过购买、奖励等方式获得#r魔　瓶： 恢复自身的魔法值，在游戏当中可以通过购买、奖励等方式获得。#r成长石：可以通过成长石对自己生命上限和魔法上限进行升级。#r炼金石：可以通过炼金石对武器的攻击力和防御力上限进行升级。#r战魂石：可以对玩家的技能进行升级（前提是必须已经习得该技能）。";
        state = STATE_SPLASH;
        frameCount = 0;
        if (firstRun) {
            state = STATE_SPLASH;
            firstRun = false;
        } else {
            state = STATE_MAIN;
        }

    }

    /**
     * Paints the current state and then counts the frame; painting can itself change state, as
     * state 0 does, so the next handleKey sees the new state.
     */
    public void paintState(Graphics graphics) {
        switch(state) {
            case 0:
                portal.paint(graphics);
                // Once the splash layer finishes, the chosen music setting is applied and the
                // layer is reset; it stays attached, as states 7, 11 and 12 use it afterwards.
                if (portal.finished) {
                    game.musicEnabled = musicOn;
                    state = STATE_MAIN;
                    firstRun = false;
                    portal.reset();
                }
                break;
            case 2:
                drawTitle(graphics);
                break;
            case 3:
                drawMain(graphics);
                break;
            case 4:
                drawSettings(graphics);
                break;
            case 5:
                drawHelp(graphics);
                break;
            case 6:
                drawAbout(graphics);
                break;
            case 7:
                // The more-games screen is painted by portal, not by drawMoreGames.
                portal.drawScene(graphics);
                break;
            case 8:
                drawEmpty(graphics);
                break;
            case 9:
                drawNoArchive(graphics);
                break;
            case 10:
                drawRestartConfirm(graphics);
                break;
            case 11:
                portal.drawLayer(graphics);
                break;
            case 12:
                portal.drawLayer(graphics);
                break;
            case 13:
                drawLose(graphics);
                break;
            case 14:
                drawCopyright(graphics);
                break;
        }
        ++frameCount;
    }

    /**
     * The height passed to the renderer is rounded down to a multiple of 25: a 320-pixel screen
     * gives (320 - 50) / 25 * 25 = 10 * 25 = 250.
     */
    public void drawCopyright(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("版权声明", game.screenWidth>>1, 10,17);
        String copyrightInfo = "您正在使用的应用程序由示例游戏工作室开发，并拥有其全部知识产权和版权。此应用程序为演示版本，只提供于合作伙伴演示使用，任何未经本公司授权的传播和使用行为，本公司都将追究其相关的法律责任。";
        if (game.renderer.isOpen()){
            game.renderer.drawText(copyrightInfo,game.screenWidth - 20, (game.screenHeight - 50) / 25 * 25, false, 0, 16777215);
        }
        game.renderer.drawAt(graphics, 10, 30);
        if(game.renderer.getPageCount() > 1){
            graphics.drawString(game.renderer.getPage() + " / " + game.renderer.getPageCount(), game.screenWidth/2, game.screenHeight-25, 17);
        }
        game.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
    }

    /**
     * Paging keys match the help screen. -6, 8 and 53 close the renderer and set STATE_TITLE, -7
     * quits the midlet, and other keys do nothing.
     */
    public void handleCopyrightKey(int key){
        switch (key) {
            case 50:
            case 1:
                game.renderer.prevPage();
                break;
            case 56:
            case 6:
                game.renderer.nextPage();
                break;
            case -6:
            case 8:
            case 53:

                this.state = STATE_TITLE;
                game.renderer.close();
                break;
            case -7:
                this.midlet.quit();
                break;
            default:
                break;
        }
    }
}
