/*
 * Runs one play session of a falling-ball colour-matching game as a byte state machine: tick
 * advances the logic once per frame from GameMIDlet.keyStates, and paint draws whatever the
 * current state shows. Any move made with setState(..., true) passes through STATE_LOADING, where
 * initStep does one step per tick and enters nextState when loadStep reaches 50. During play,
 * handleInput drives BallRow; PuzzleBoard reports bursts, which spawnEffects turns into score,
 * stars and floating scores; and checkResult decides win or loss once ballRow.allPlaced is true.
 * STATE_DIALOG offers purchases by sending an SMS through a Message on its own thread, polled
 * every tick, and keeps coins and purchaseCount in records 1 and 2 of the "reg" record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏逻辑屏幕，绘制状态、流程控制等 。
 */
public class GameScreen implements Screen {
    /**
     * Owning MIDlet; it supplies the command bar, sounds, the score board, level unlocking and the
     * return to the menu.
     */
    GameMIDlet midlet = null;
    /**
     * Only raised by tick handlers; checkExit acts on it, so the screen keeps ticking until
     * checkExit is called.
     */
    boolean exitRequested = false;
    /**
     * Counts ticks spent in STATE_LOADING. initStep acts only at 0, 2, 4 and 50, and paintLoading
     * draws progress as loadStep * barW / 50, so the bar fills over about 50 ticks.
     */
    private int loadStep = 0;
    private final byte STATE_LOADING = 0; //加载状态
    private final byte STATE_MENU = 1; //主菜单状态
    private final byte STATE_GAME = 2; //游戏状态运行
    private final byte STATE_PASSWORD = 3; //胜利后显示密码动画状态
    private final byte STATE_READY = 4; //准备开始状态
    private final byte STATE_TIP = 5; //提示状态
    private final byte STATE_DIALOG = 6; //对话框状态
    /**
     * Holds one of the STATE_ constants; -1 before the first transition, which paint ignores.
     */
    byte state = -1; //当前状态
    /**
     * Target entered when loading reaches step 50. update reads -1 as a first entry, and backing
     * out of a dialog opened from update puts it back to -1.
     */
    byte nextState = -1;
    int level = 0; //关卡
    final int MAX_LEVEL = 16; //最多关卡
    boolean demo = false; //试玩模式
    String introText = "    \u4e94\u989c\u516d\u8272\u7684\u592a\u9633\u4e4b\u5b50\u4eec\u76f8\u7ea6\u5728\u52a0\u5dde\u7684\u5929\u7a7a\u4e0b\u8fdb\u884c\u4e00\u573a\u7cbe\u5f69\u7edd\u4f26\u7684\u6f14\u51fa\uff0c\u76f8\u540c\u989c\u8272\u7684\u5c0f\u592a\u9633\u4eec\u51dd\u805a\u5728\u4e00\u8d77\u5c31\u80fd\u53d1\u51fa\u6700\u8000\u773c\u7684\u706b\u82b1\u3002\u628a4\u4e2a\u62164\u4e2a\u4ee5\u4e0a\u76f8\u540c\u989c\u8272\u7684\u5c0f\u592a\u9633\u4eec\u4e32\u5728\u4e00\u8d77\u5427\uff01\u8981\u5c0f\u5fc3\u8c03\u76ae\u6363\u86cb\u7684\u574f\u5bb6\u4f19\u4eec\uff0c\u627e\u5230\u4e13\u95e8\u7684\u5de5\u5177\u628a\u4ed6\u4eec\u8d76\u51fa\u53bb......\\n\u64cd\u4f5c\u8bf4\u660e\uff1a\u5de6\u53f3\u952e\u79fb\u52a8\uff0c\u4e2d\u952e\u81ea\u7531\u65cb\u8f6c\u4e0b\u843d\uff0c\u4e0b\u952e\u8fc5\u901f\u4e0b\u843d\u3002";
    String endText = "\u7f8e\u4e3d\u7eda\u70c2\u7684\u6f14\u51fa\u7ed3\u675f\u4e86\uff0c\u611f\u8c22\u60a8\u8ba9\u6bcf\u4e2a\u5c0f\u592a\u9633\u90fd\u6563\u53d1\u51fa\u6700\u8000\u773c\u7684\u5149\u8292\u3002\u656c\u8bf7\u671f\u5f85\u4e0b\u4e00\u573a\u6f14\u51fa\uff01";
    int score = 0; //当前分数
    int levelStartScore = 0; //本关开始时的分数
    /**
     * While true, the game state shows ready/go and tick skips input, effects and result checks.
     */
    boolean readyShowing = true; //显示ready/go
    /**
     * Frames left in the ready countdown. paintReady uses it to pick the image: above 10 a frame
     * of the ready strip, otherwise the go image.
     */
    int readyCounter = 40; //剩余开始游戏帧数
    /**
     * 0 while playing, 1 on a win, -1 on a loss, as returned by checkResult.
     */
    int result = 0; //结果
    /**
     * Starts off-screen to the right; the result animation moves it 25 pixels per frame until it
     * reaches the screen centre.
     */
    int resultX = GameMIDlet.screenWidth + 100; //结果图片横坐标
    int shakeOffset = 0;
    /**
     * Frame count when an animation began. It is shared by the result slide, the password burst
     * and the combo pop, so only one of them should depend on it at a time.
     */
    int markFrame = 0; //记录时刻
    int stepCount = 0;
    int shakeTime = 0;
    boolean scoreSubmitted = false; //是否已提交分数
    Image menuImage = null;
    Image loadingBallImage = null;
    Image loadingBgImage = null;
    Image bg0Image = null; //背景图片
    Image bg1Image = null;
    Image bg2Image = null;
    Image bg3Image = null;
    Image winImage = null; //胜利图片
    Image failImage = null; //失败图片
    Image numberImage = null; //数字图片
    Image readyImage = null;
    Image goImage = null;
    Image smallNumberImage = null; //小数字图片
    Image comboImage = null; //combo图片
    Image bigNumberImage = null; //大数字图片
    Image passBgImage = null;
    Image passwordImage = null;
    Image noteImage = null;
    Image timeUpImage = null;
    Image rewardImage = null;
    /**
     * Indexed by level (0..15) and passed to BallRow.startRound at each new round.
     */
    short[] dropSpeeds = {3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5}; //球出现速度表
    //游戏数据
    BallRow ballRow = null; //发射器
    PuzzleBoard board = null; //游戏主面板
    boolean firstRound = true;
    boolean idle = false;
    /**
     * Positions are 8.8 fixed point (>> 8 gives pixels). x and y both -1 mark a free slot.
     * moveStars adds gy to vy each move, and the color index grows each move, so the colour cycles
     * through Ball.colors.
     */
    int[][] stars = new int[200][7]; //星星[x,y,vx,vy,color,gy,frame]
    /**
     * Positions and vy are 8.8 fixed point and -1 marks a free slot; initY lets moveSparks expire
     * a popup once it has risen far enough.
     */
    int[][] scorePopups = new int[50][4]; //飘分[x,y,vy,initY]
    /**
     * Indexed by level. Only levels where level % 4 != 3 win by reaching it; paintHud still shows
     * the remaining amount on the other levels.
     */
    int[] targetScores = {100, 150, 200, 51, 300, 350, 400, 65, 500, 550, 600, 69, 700, 750, 800, 72}; //过关分数
    int[] colorCount = {4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6}; //每关小球颜色数
    /**
     * Each burst scores baseScore * (10 + 2 * (combo - 1)) / 10, e.g. 400 at combo 0, 500 at combo
     * 1 and 700 at combo 3.
     */
    int baseScore = 500; //每个小球基准分数
    int combo = 0; //combo信息
    /**
     * -200 means hidden. The banner slides in 30 pixels per frame up to comboTargetX, then, after
     * comboHold passes 10, slides out to the right and returns to -200.
     */
    int comboX = -200; //combo渐入渐出偏移位置
    int comboTargetX = 63;
    int comboHold = 0;
    /**
     * Last combo value shown by paintCombo; a change starts the short big-digit pop.
     */
    int shownCombo = 0;
    int[][] helpTable = {
        {0, 0, 0, 5, 1},
        {1, 0, 1, 5, 1},
        {0x4, 0, 2, 10, 1},
        {0, 0, 0, 0, 0},
        {0x8, 0, 4, 20, 2},
        {0x8, 0, 4, 30, 2},
        {0xa, 0, 5, 40, 2},
        {0, 0, 0, 0, 0},
        {0xc, 0, 6, 45, 2},
        {0xc, 0, 5, 50, 2},
        {0xd, 0, 5, 50, 2},
        {0, 0, 0, 0, 0},
        {0xe, 0, 5, 55, 2},
        {0xf, 0, 5, 60, 2},
        {0x12, 0, 5, 65, 2},
        {0, 0, 0, 0, 0}
    };
    /**
     * Starts below the screen, and the password animation moves it up in hops until it reaches a
     * third of the screen height.
     */
    int passwordY = 220; //密码图片纵坐标
    /**
     * Each entry is {x, y, color, ball frame} in pixels. The same positions seed the bursts of the
     * win and password animations.
     */
    int[][] passwordBalls = {{30, 210, 0, 0}, {38, 200, 5, 0}, {50, 205, 4, 0}, {120, 210, 3, 0}, {110, 205, 2, 0}, {70, 210, 1, 0},
        {12, 238, 0, 0}, {14, 225, 5, 0}, {145, 227, 0, 0}, {148, 240, 5, 0},
        {40, 260, 0, 0}, {35, 255, 5, 0}, {50, 255, 4, 0}, {115, 253, 3, 0}, {90, 255, 2, 0}, {80, 252, 1, 0}};
    boolean showPasswordBalls = true;
    /**
     * timeLeft counts down one per frame only on levels where level % 4 == 3; resetLevel and
     * nextLevel refill it to 250.
     */
    final int TIME_LIMIT = 250; //时间
    int timeLeft = 250;
    /**
     * Pixel length of the time bar over which paintNote moves the note from full time to zero.
     */
    int timeBarWidth = 85; //时间条宽度
    int bonus = 0;
    String[] tips = {"\u65e0\u6cd5\u88ab\u6d88\u9664\u7684\u70b8\u5f39\u5c0f\u592a\u9633\u51fa\u73b0\u5566,\u5feb\u627e\u5230\u5236\u670d\u5b83\u7684\u6cd5\u5b9d\u5427.",
        "\u65cb\u98ce\u5c0f\u592a\u9633\u51fa\u73b0\u5566!\u5b83\u80fd\u591f\u5f15\u7206\u70b8\u5f39\u5c0f\u592a\u9633,\u597d\u597d\u5229\u7528\u5427!",
        "\u8c03\u76ae\u7684\u95ea\u70c1\u5c0f\u592a\u9633\u603b\u662f\u4e0d\u8ba9\u4f60\u770b\u5230\u5b83\u7684\u771f\u9762\u76ee,\u8981\u5c0f\u5fc3\u554a!",
        "\u7a7f\u900f\u5c0f\u592a\u9633\u80fd\u8ba9\u5b83\u7ecf\u8fc7\u7684\u6240\u6709\u5c0f\u592a\u9633\u4eec\u6d88\u5931\u4e0d\u89c1.",
        "\u5728\u97f3\u7b26\u8d70\u5b8c\u8f68\u9053\u524d\u5f15\u7206\u6240\u6709\u7684\u5c0f\u592a\u9633,\u624d\u80fd\u8fc7\u5173,\u52a0\u6cb9\u5427!"}; //提示语
    /**
     * Index into tips for the next STATE_TIP text.
     */
    int tipIndex = 0;
    /**
     * Highest level already passed to midlet.unlockLevel, so each level is unlocked only once.
     */
    int unlockedLevel = 0;
    /**
     * When nonzero, checkResult returns it unchanged instead of evaluating the board.
     */
    int forcedResult = 0;
    /**
     * Created by startSmsSender and dropped by stopSmsSender; tick polls getState() for 2 (sent)
     * or 3 (failed) while smsState is 1.
     */
    private Message sender = null; //短信发送
    private Thread senderThread = null;
    /**
     * tick picks number1 for purchaseCount 0..14, number2 for 15..29, number1 again for 30..44,
     * and so on.
     */
    private String number1 = "106000000"; //短信号码
    private String number2 = "106000000"; //短信号码
    /**
     * Message body built by buildSmsCode when the dialog opens.
     */
    private String smsContent = "";
    //计费短信代码
    private String shortCodeMonthly = "YOUR_BILLING_CODE_1";
    private String shortCodeWeekly = "YOUR_BILLING_CODE_2";
    private String shortCodeDaily = "YOUR_BILLING_CODE_3";
    /**
     * Loaded once by update from /channel.txt and appended to every SMS code.
     */
    private String channel = "";
    /**
     * 0 nothing sent yet, 1 waiting for the sender, 2 sent, 3 send failed.
     */
    private int smsState = 0; //计费短信状态
    //提示文字信息
    private String winMessage = "\u4e00\u573a\u534e\u4e3d\u7684\u76ca\u667a\u76db\u5bb4\u5728\u7b49\u7740\u4f60\uff0c\u53ea\u89812\u5143\uff0c\u5c31\u80fd\u6fc0\u6d3b\u672c\u5173\u5e76\u8fdb\u5165\u540e\u7eed\u7684\u5173\u5361\uff0c\u8fd8\u4e0d\u5feb\u6765\uff01\u51e1\u5f00\u901a\u8fc7\u7684\u5173\u5361\u5c06\u4e0d\u518d\u6536\u8d39\u3002";
    private String failMessage = "\u771f\u53ef\u60dc\u554a\uff0c\u4e0d\u8981\u6cc4\u6c14\u54e6\uff0c\u53ea\u97002\u5143\u5c31\u80fd\u518d\u6b21\u8fdb\u5165\u672c\u5173\u4e86\uff01\u8fd8\u7b49\u4ec0\u4e48\uff1f\u53d6\u6d88\u5219\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\u3002";
    private String itemMessage = "\u6e38\u620f\u4e2d\u52a0\u5165\u5404\u79cd\u7279\u6027\u5404\u5f02\u7684\u9053\u5177\u73e0\u73e0\u53ef\u4ee5\u8ba9\u4f60\u83b7\u5f97\u66f4\u591a\u5206\u6570\uff0c\u5e76\u4e14\u8ba9\u6e38\u620f\u66f4\u591a\u4e50\u8da3\u548c\u53d8\u6570\uff0c\u53ea\u97002\u5143\u5c31\u53ef\u4ee5\u89c1\u5230\u5b83\u4eec\u54e6\uff01";
    private String hardMessage = "\u60c5\u51b5\u7d27\u6025\uff0c\u53ea\u97002\u5143\u5c31\u80fd\u83b7\u5f97\u5927\u91cf\u7a7f\u900f\u73e0\u73e0\uff0c\u8fd8\u7b49\u4ec0\u4e48\uff1f";
    private String waitMessage = "\u8bf7\u7a0d\u7b49...";
    private String sendOkMessage = "\u53d1\u9001\u6210\u529f\uff0c\u8bf7\u8fd4\u56de\u7ee7\u7eed\u6e38\u620f\uff01";
    private String sendFailMessage = "\u53d1\u9001\u5931\u8d25\uff0c\u53ef\u80fd\u662f\u7f51\u7edc\u539f\u56e0\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01";
    /**
     * Level threshold for free play: update opens the purchase dialog when coins < level, and a
     * successful unlock purchase adds 4. Kept in record 1.
     */
    private int coins = 2; //已开通的关卡上限
    /**
     * State to return to when the dialog is dismissed. While it is still -1 (dialog opened from
     * update), backing out leaves the screen instead.
     */
    private byte lastState = -1;
    private int helpStage = 0; //失败提示	0：未提示；1：已提示；2：已取消
    /**
     * Number of successful purchases. It is kept in record 2 and selects the SMS number.
     */
    private int purchaseCount = 0;
    /**
     * Set by a successful item purchase; while true, tick stops making the two early item offers.
     */
    public boolean pendingWin = false;
    /**
     * Item offers left for this level, reset to 2 by resetLevel; tick spends one per offer.
     */
    private int retries = 2;
    /**
     * 1 while an item offer is open, so enterState and the send handler pick the item message and
     * grant.
     */
    private int bonusFlag = 0; //是否需要购买道具
    public boolean usedBomb = false;
    /**
     * newRound turns 2 back into 0, so the hard-level offer can be made again in a later round.
     */
    public int usedItem = 0; //道具标识(未弹出:0;已弹出:1;已处理:2)
    private String helpText = "\u6e38\u620f\u8fc7\u7a0b\u4e2d\uff0c\u53ef\u8fd4\u56de\u4e3b\u83dc\u5355\uff0c\u901a\u8fc7\u79ef\u5206\u67e5\u8be2\u9009\u9879\uff0c\u514d\u8d39\u4e0a\u4f20\u79ef\u5206\uff0c\u6709\u673a\u4f1a\u8d62\u53d6\u793a\u4f8b\u5927\u5956\u3002";
    int initialWidth = GameMIDlet.screenWidth;

    public GameScreen(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * 读取渠道号
     * @return
     */
    private String loadChannel() {
        // Reads up to five characters of /channel.txt as UTF-8 and returns the last four, skipping
        // the first. A short read leaves the remaining slots as '\0'. If the resource is missing,
        // the InputStreamReader constructor throws on the null stream and the method returns "".
        InputStreamReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            reader = new InputStreamReader(getClass().getResourceAsStream("/channel.txt"), "UTF-8");
            char[] charBuff = new char[5];
            reader.read(charBuff);
            for (int i = 1; i < charBuff.length; i++) {
                sb.append(charBuff[i]);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            return sb.toString().trim();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    /**
     * Types 1 and 2 use the monthly and weekly prefixes, 3 and 4 share the daily one, and any
     * other type gives "". The channel is appended in each non-empty case.
     */
    private String buildSmsCode(int smsType) {
        String smsCode = "";
        switch (smsType) {
            case 1:
                smsCode = shortCodeMonthly + channel;
                break;
            case 2:
                smsCode = shortCodeWeekly + channel;
                break;
            case 3:
            case 4:
                smsCode = shortCodeDaily + channel;
                break;
            default:
                break;
        }
        return smsCode;
    }

    /**
     * 显示渠道号
     * @param g
     */
    private void drawTitle(Graphics g) {
        g.setColor(0xffffff);
        g.setFont(MenuPanel.textFont);
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        g.drawString(channel, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Creates and starts the sender thread only when none exists, so repeated confirms reuse one
     * Message until stopSmsSender drops it.
     */
    public void startSmsSender() {
        try {
            if (sender == null) {
                sender = new Message();
                senderThread = new Thread(sender);
                senderThread.start();
                smsState = 0;
            }
        } catch (Exception e) {
            System.out.println("create sender ERROR");
        }
    }

    /**
     * Fills in number and content before setSending(true). It does nothing when startSmsSender has
     * not created a sender.
     */
    public void sendSms(String number, String content) {
        if (sender != null) {
            sender.setType(1);
            sender.setNumber(number);
            sender.setContent(content);
            sender.setSending(true);
        }
    }

    /**
     * Only clears the references and smsState; the thread object is not interrupted here.
     */
    private void stopSmsSender() {
        try {
            if (senderThread != null) {
                senderThread = null;
                sender = null;
                smsState = 0;
            }
        } catch (Exception e) {
            System.out.println("clear smssender ERROR");
        }
    }

    /**
     * Reads coins from record 1 and purchaseCount from record 2 of "reg". On an empty store it
     * writes the defaults 2 and 0 instead, and in a fresh store these get IDs 1 and 2. Any
     * exception is swallowed, so the fields keep their current values.
     */
    private void loadRecords() {
        RecordStore recordStores = null;
        try {
            recordStores = RecordStore.openRecordStore("reg", true);
            if (recordStores.getNumRecords() > 0) {
                ByteArrayInputStream bais = null;
                DataInputStream dis = null;
                // Record IDs start at 1; getNextRecordID is one past the highest ID, so this
                // visits every ID issued so far.
                for (int i = 1; i < recordStores.getNextRecordID(); i++) {
                    byte[] data = new byte[recordStores.getRecordSize(i)];
                    data = recordStores.getRecord(i);
                    bais = new ByteArrayInputStream(data, 0, data.length);
                    dis = new DataInputStream(bais);
                    if (i == 1) {
                        coins = dis.readInt();
                    }
                    if (i == 2) {
                        purchaseCount = dis.readInt();
                    }
                }
            } else {
                // 首次运行，创建记录
                ByteArrayOutputStream baos = null;
                DataOutputStream dos = null;
                // Writes the same defaults the fields start with, so the saving methods can later
                // setRecord IDs 1 and 2.
                for (int i = 1; i <= 2; i++) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    if (i == 1) {
                        dos.writeInt(2);
                    }
                    if (i == 2) {
                        dos.writeInt(0);
                    }
                    dos.flush();
                    dos.close();
                    byte[] data = baos.toByteArray();
                    recordStores.addRecord(data, 0, data.length);
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (recordStores != null) {
                    recordStores.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rewrites both records with setRecord, so records 1 and 2 must already exist (loadRecords
     * creates them). Failures are silently ignored.
     */
    public void saveRecordsPurchase() {
        RecordStore recordStores = null;
        try {
            recordStores = RecordStore.openRecordStore("reg", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            for (int i = 1; i <= 2; i++) {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                if (i == 1) {
                    dos.writeInt(coins);
                }
                if (i == 2) {
                    dos.writeInt(purchaseCount);
                }
                dos.flush();
                dos.close();
                byte[] data = baos.toByteArray();
                recordStores.setRecord(i, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (recordStores != null) {
                    recordStores.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same write as saveRecordsPurchase: both coins and purchaseCount are rewritten, not only
     * coins.
     */
    public void saveCoins() {
        RecordStore recordStores = null;
        try {
            recordStores = RecordStore.openRecordStore("reg", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            for (int i = 1; i <= 2; i++) {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                if (i == 1) {
                    dos.writeInt(coins);
                }
                if (i == 2) {
                    dos.writeInt(purchaseCount);
                }
                dos.flush();
                dos.close();
                byte[] data = baos.toByteArray();
                recordStores.setRecord(i, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (recordStores != null) {
                    recordStores.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 退出到主菜单
     */
    public void checkExit() {
        // Acts only once exitRequested is set: it returns to the menu, marks screen 1 as active
        // and drops the level images to free memory.
        if (exitRequested) {
            midlet.returnToMenu();
            exitRequested = false;
            GameMIDlet.activeScreen = 1;
            releaseImages();
            System.gc();
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 初始化
     */
    public void update() {
        // Called when the screen is shown. It reloads the saved coins and purchase count every
        // time, but reads the channel file only while channel is still empty.
        midlet.commandBar.clear();
        loadRecords();
        if (channel.equals("")) {
            channel = loadChannel();
        }
        // A new game goes through loading to the menu with score 0. A first entry (nextState -1)
        // goes to the menu, or to the purchase dialog if the level is locked. Otherwise the
        // current state resumes without reloading.
        if (midlet.isNewGame()) {
            setState(STATE_MENU, true); //从第一关开始
            resetScore();
            scoreSubmitted = false;
        } else if (nextState == -1) { //第一次进入游戏主界面
            // Returns before loadLevelImages, so the dialog may paint without backgrounds; paint
            // catches that case and fills the screen black.
            if (coins < level) {
                enterState(STATE_DIALOG);
                return;
            }
            setState(STATE_MENU, true);
        } else { //返回当前状态，继续游戏
            setState(state, false);
        }
        // Also reloads the level images when resuming, since checkExit releases them on exit.
        try {
            loadLevelImages();
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * 状态切换
     * @param target
     * @param viaLoading
     */
    private void setState(byte target, boolean viaLoading) {
        // With viaLoading, the request is ignored while already loading, so a pending nextState is
        // never overwritten. Without it, the target is entered at once.
        if (viaLoading) {
            if (state != STATE_LOADING) {
                // 先进入加载状态，加载完成后进入目标状态
                state = STATE_LOADING;
                nextState = target;
                loadStep = 0;
                midlet.commandBar.setCommands(null, null, null, null);
            }
        } else {
            enterState(target);
        }
    }

    /**
     * 进入状态并准备该状态的显示内容
     * @param target
     */
    private void enterState(byte target) {
        // Sets state and nextState together, then prepares the text area, commands and sound the
        // new state needs; -1 is ignored.
        try {
            if (target == -1) {
                return;
            }
            nextState = target;
            state = nextState;
            try {
                if (menuImage == null) {
                    menuImage = Image.createImage("/menu.png");
                }
            } catch (Exception e) {
            }
            if (state != STATE_LOADING) {
                midlet.commandBar.setCommands(null, null, UiHelper.backLabel, menuImage);
                if (state == STATE_MENU) {
                    MenuPanel.setTextArea(10, 60, 156, 100, 255, 0, 0x444f5a);
                    MenuPanel.setText(introText);
                }
                if (state == STATE_PASSWORD) {
                    MenuPanel.setTextArea(10, 120, 156, 80, 255, 0, 0x444f5a);
                    MenuPanel.setText(endText, true);
                    midlet.playSound(4, 1);
                }
                if (state == STATE_READY) {
                }
            }
            if (state == STATE_TIP) {
                MenuPanel.setTextArea(13, 95, 100, 70, 255, 0, -1);
                MenuPanel.setText(tips[tipIndex], true);
            }
            // Message and SMS type follow the same priority as the grant in tick: hard-level item
            // (4), item (3), retry after a loss (2), otherwise level unlock (1).
            if (state == STATE_DIALOG) {
                midlet.commandBar.setCommands(UiHelper.confirmLabel, null, UiHelper.cancelLabel, null);
                MenuPanel.setTextArea(10, 50, 156, 100, 255, 0, -1);
                if (usedItem == 1) {
                    MenuPanel.setText(hardMessage, true);
                    smsContent = buildSmsCode(4);
                } else if (bonusFlag == 1) {
                    MenuPanel.setText(itemMessage, true);
                    smsContent = buildSmsCode(3);
                } else if (helpStage == 1) {
                    MenuPanel.setText(failMessage, true);
                    smsContent = buildSmsCode(2);
                } else {
                    MenuPanel.setText(winMessage, true);
                    smsContent = buildSmsCode(1);
                }
                smsState = 0;
            }
            // Music track alternates with the level's parity (1 or 2); it is skipped while a
            // result is showing.
            if (state == STATE_GAME && result == 0) {
                midlet.playSound(1 + level % 2, -1);
            }
        } catch (Exception e) {
            System.out.println("error startState " + e);
        }
    }

    /**
     * 切换关卡
     */
    private void addLevel(int index) {
        // Clamps the level to 0..15, resets board and row, then goes through loading to the ready
        // state. Loading step 0 calls resetLevel, which records the level's starting score.
        level += index;
        if (level >= MAX_LEVEL) {
            level = MAX_LEVEL - 1;
        }
        if (level < 0) {
            level = 0;
        }
        updateSubsystems();
        setState(STATE_READY, true);
    }

    /**
     * 恢复本关开始时的分数并重玩本关
     */
    private void nextLevel() {
        // Restores the score from the level start and refills the time, so a paid retry replays
        // the current level rather than advancing it.
        timeLeft = 250;
        score = levelStartScore;
        updateSubsystems();
        forcedResult = 0;
        result = 0;
    }

    private void clearFlags() {
    }

    private void resetScore() {
        score = 0;
    }

    /**
     * 重置
     */
    private void resetLevel() {
        // Run at loading step 0 for every level. levelStartScore is taken here, so nextLevel can
        // roll the score back to this point.
        loadStep = 0;
        result = 0;
        stepCount = 0;
        readyShowing = true;
        readyCounter = 40;
        result = 0;
        resultX = GameMIDlet.screenWidth + 100;
        shakeOffset = 0;
        comboX = -200;
        clearStars();
        clearSparks();
        bonus = 0;
        timeLeft = 250;
        helpStage = 0;
        levelStartScore = score;
        forcedResult = 0;
        retries = 2;
        bonusFlag = 0;
    }

    /**
     * Sets every field to -1, which marks every star slot as free.
     */
    private void clearStars() {
        for (int i = 0; i < stars.length; i++) {
            for (int j = 0; j < stars[0].length; j++) {
                stars[i][j] = -1;
            }
        }
    }

    private void clearSparks() {
        for (int i = 0; i < scorePopups.length; i++) {
            for (int j = 0; j < scorePopups[0].length; j++) {
                scorePopups[i][j] = -1;
            }
        }
    }

    /**
     * Scans the given row over board.cols * 2 columns; a cell value from 0 to 98 counts as a ball,
     * while negative values and values of 99 or more do not.
     */
    private boolean hasTarget(int index) { //该行有球则返回true
        boolean targetState = false;
        for (int i = 0; i < board.cols * 2; i++) {
            if (board.balls[i][index][0] >= 0 && board.balls[i][index][0] < 99) {
                targetState = true;
                break;
            }
        }
        return targetState;
    }

    /**
     * Returns 0 until ballRow.allPlaced is true. Timed levels (level % 4 == 3) win with a 100000
     * bonus when the board is empty; otherwise they keep going while time remains, then end in a
     * loss with a bonus based on the balls left. Other levels win on target score, or lose when
     * cells 6 and 8 of the third row from the end both hold balls.
     */
    private int checkResult() {
        if (forcedResult != 0) {
            return forcedResult;
        }
        if (ballRow.allPlaced) {
            if ((level % 4) == 3) {
                if (board.isEmpty()) {
                    bonus = 100000;
                    score += bonus;
                    return 1;
                }
                if (timeLeft > 0) {
                    return 0;
                }
                // Example: 12 balls left gives 10000, 7 gives 30000 and 3 gives 50000; the bonus
                // is added to the score even though the result is a loss.
                int temp = board.countBalls();
                if (temp > 10) {
                    bonus = 10000;
                } else if (temp > 5) {
                    bonus = 30000;
                } else {
                    bonus = 50000;
                }
                score += bonus;
                return -1;
            }
            if (board.getScore() >= targetScores[level]) {
                return 1;
            }
            if (board.balls[6][board.balls[0].length - 3][0] >= 0 && board.balls[6][board.balls[0].length - 3][0] < 99
                    && board.balls[8][board.balls[0].length - 3][0] >= 0 && board.balls[8][board.balls[0].length - 3][0] < 99) {
                return -1;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Boxes are {left, top, right, bottom} offsets from 8.8 fixed-point positions, and gap widens
     * box2 on every side. A box1 with left == right counts as empty. Example: box1 at x 10 px,
     * box2 at 0, boxes {0,0,4,4} and {0,0,8,8}: gap 0 gives 10 > 8, so false; gap 2 gives 10 > 10
     * false, so they overlap.
     */
    boolean collides(int x1, int y1, byte[] box1, int x2, int y2, byte[] box2, int gap) {
        if (box1[0] == box1[2]) {
            return false;
        }
        int x = (x1 >> 8) - (x2 >> 8);
        int y = (y1 >> 8) - (y2 >> 8);
        if ((x + box1[0]) > box2[2] + gap || (y + box1[1]) > box2[3] + gap) {
            return false;
        }
        if ((x + box1[2]) < box2[0] - gap || (y + box1[3]) < box2[1] - gap) {
            return false;
        }
        return true;
    }

    /**
     * Starts a round at the level's drop speed and resets combo, so the next bursts score at the
     * combo-0 rate.
     */
    public void newRound() {
        ballRow.startRound(dropSpeeds[level]);
        combo = 0;
        if (usedItem >= 2) {
            usedItem = 0;
        }
    }

    /**
     * Shows tip text by index; setState without loading switches at once.
     */
    public void setTip(int index) {
        this.tipIndex = index;
        setState(STATE_TIP, false);
    }

    /**
     * Called once per frame. Each state block reads GameMIDlet.keyStates: index 1 and 3 scroll
     * text, 4 confirms and 6 goes back; indices 0 and 2 move the row during play, and 5 also
     * confirms in the dialog.
     */
    public void tick(int arg, long strTime) {
        // One loading step per tick; errors are swallowed so loading still reaches step 50.
        if (state == STATE_LOADING) {
            try {
                initStep();
            } catch (Exception e) {
            }
        }
        if (state == STATE_MENU) {
            if (GameMIDlet.keyStates[1] == 1) {
                MenuPanel.scroll(-1);
            }
            if (GameMIDlet.keyStates[3] == 1) {
                MenuPanel.scroll(1);
            }
            if (GameMIDlet.keyStates[4] == 1) {
                enterState(STATE_READY);
                GameMIDlet.clearKeys();
            }
            if (GameMIDlet.keyStates[6] == 1) {
                exitRequested = true;
            }
        }
        // Confirm or the countdown running out ends ready/go. Timed levels then show tip 4 first,
        // and the others start play directly.
        if (state == STATE_READY) {
            if (GameMIDlet.keyStates[3] == 1) {
                MenuPanel.scroll(1);
            }
            if (GameMIDlet.keyStates[4] == 1) {
                readyShowing = false;
            }
            // Counts down every tick, so the 40-frame countdown ends the ready state even without
            // input.
            if (--readyCounter <= 0) {
                readyShowing = false;
            }
            if (!readyShowing) {
                readyImage = null;
                goImage = null;
                System.gc();
                if ((level % 4) == 3) {
                    setTip(4);
                } else {
                    enterState(STATE_GAME);
                }
                GameMIDlet.clearKeys();
            }
            if (GameMIDlet.keyStates[6] == 1) {
                exitRequested = true;
            }
        }
        // Ending animation: the password image and balls hop up to a third of the screen, then the
        // balls flicker, and 30 frames later they become board bursts that spawnEffects turns into
        // stars.
        if (state == STATE_PASSWORD) {
            spawnEffects();
            moveStars();
            if (passwordY <= GameMIDlet.screenHeight / 3) {
                for (int i = 0; i < passwordBalls.length; i++) {
                    passwordBalls[i][3] = (GameMIDlet.frameCount + i) % 3;
                }
                if (GameMIDlet.frameCount - markFrame == 30) {
                    showPasswordBalls = false;
                    for (int i = 0; i < passwordBalls.length; i++) { //爆炸在特效后
                        // Converts pixel positions to board grid units: x in half-diameter columns
                        // from originX, y in diameter rows above offsetY.
                        board.addBurst((passwordBalls[i][0] - board.originX) / (Ball.diameter >> 1), (board.offsetY - passwordBalls[i][1]) / Ball.diameter, passwordBalls[i][2]);
                    }
                }
            } else {
                // Each 15-frame cycle moves up by 6..10 pixels on phases 0..4 (40 in all) and back
                // down by 0..2 on phases 5..7 (3 in all), a net climb of 37 pixels.
                if (GameMIDlet.frameCount % 15 < 5) {
                    passwordY -= GameMIDlet.frameCount % 15 + 6;
                    for (int i = 0; i < passwordBalls.length; i++) {
                        passwordBalls[i][1] -= GameMIDlet.frameCount % 15 + 6;
                        passwordBalls[i][3] = 3;
                    }
                } else if (GameMIDlet.frameCount % 15 < 8) {
                    passwordY += GameMIDlet.frameCount % 15 - 5;
                    for (int i = 0; i < passwordBalls.length; i++) {
                        passwordBalls[i][1] += GameMIDlet.frameCount % 15 - 5;
                        passwordBalls[i][3] = 1;
                    }
                } else {
                    for (int i = 0; i < passwordBalls.length; i++) {
                        passwordBalls[i][3] = 0;
                    }
                }
                // Records the frame on which the climb ends; the burst 30 frames later is timed
                // from it.
                if (passwordY <= GameMIDlet.screenHeight / 3) {
                    markFrame = GameMIDlet.frameCount;
                }
            }

            if (GameMIDlet.keyStates[1] == 1) {
                MenuPanel.scroll(-1);
            }
            if (GameMIDlet.keyStates[3] == 1) {
                MenuPanel.scroll(1);
            }
            // The score is offered to the score board at most once per session, then the screen
            // exits either way.
            if (GameMIDlet.keyStates[4] == 1) {
                if (!scoreSubmitted && midlet.scoreBoard.qualifiesForScore(score)) {
                    scoreSubmitted = true;
                    midlet.scoreBoard.addScore(score, "");
                    midlet.scoreBoard.nameInputActive = false;
                    midlet.scoreBoard.setCurrentState(6);
                    GameMIDlet.clearKeys();
                    exitRequested = true;
                } else {
                    midlet.scoreBoard.nameInputActive = false;
                    GameMIDlet.clearKeys();
                    exitRequested = true;
                }
            }
        }
        if (state == STATE_TIP) {
            if (GameMIDlet.keyStates[1] == 1) {
                MenuPanel.scroll(-1);
            }
            if (GameMIDlet.keyStates[3] == 1) {
                MenuPanel.scroll(1);
            }
            if (GameMIDlet.keyStates[4] == 1) {
                setState(STATE_GAME, false);
                GameMIDlet.clearKeys();
            }
            if (GameMIDlet.keyStates[6] == 1) {
                exitRequested = true;
            }
        }
        if (state == STATE_DIALOG) {
            if (GameMIDlet.keyStates[1] == 1) {
                MenuPanel.scroll(-1);
            }
            if (GameMIDlet.keyStates[3] == 1) {
                MenuPanel.scroll(1);
            }
            // Back depends on the purchase state. A dialog opened from update exits the screen.
            // Not sent or sent returns to lastState; declining a retry sets helpStage to 2 so the
            // next confirm ends the game. A failed send reopens the dialog, and back is ignored
            // while waiting.
            if (GameMIDlet.keyStates[6] == 1) {
                System.out.println(" regBackState " + lastState);
                if (lastState == -1) {
                    exitRequested = true;
                    nextState = -1;
                    stopSmsSender();
                    return;
                }

                if (smsState == 2 || smsState == 0) {
                    if (smsState == 0 && helpStage == 1) {
                        helpStage = 2;
                    }
                    if (smsState == 2) {
                        // A paid retry has already run nextLevel, so clearing helpStage and result
                        // here resumes normal play.
                        helpStage = 0;
                        result = 0;
                    }
                    bonusFlag = 0;
                    // Marks any item offer as handled, so the hard-level offer is not made again
                    // until newRound resets it.
                    usedItem = 2;
                    stopSmsSender();
                    enterState(lastState);
                    return;
                }
                if (smsState == 3) {
                    enterState(STATE_DIALOG);
                    return;
                }
            }
            // Sending is only possible from smsState 0, so repeated confirms while waiting or
            // after a result do not send twice.
            if ((GameMIDlet.keyStates[4] == 1 || GameMIDlet.keyStates[5] == 1) && smsState == 0) {
                try {
                    startSmsSender();
                    String sendNumber = number1;
                    if (purchaseCount / 15 % 2 == 1) {
                        sendNumber = number2;
                    }
                    sendSms(sendNumber, smsContent);
                    smsState = 1;
                    MenuPanel.setTextArea(10, 50, 156, 100, 255, 0, -1);
                    MenuPanel.setText(waitMessage, true);
                } catch (Exception e) {
                    System.out.println("send short msg ERROR " + e);
                }
            }
            // Polls the sender each tick. On success the grant follows enterState's priority:
            // hard-level item, item, retry, or four more coins. Every success raises purchaseCount
            // and saves both records.
            if (smsState == 1) {
                if (sender.getState() == 2) {
                    smsState = 2;
                    midlet.commandBar.setCommands(null, null, UiHelper.returnLabel, null);
                    MenuPanel.setTextArea(10, 50, 156, 100, 255, 0, -1);
                    MenuPanel.setText(sendOkMessage, true);
                    if (usedItem == 1) {
                        usedBomb = true;
                    } else if (bonusFlag == 1) {
                        pendingWin = true;
                    } else if (helpStage == 1) {
                        nextLevel();
                    } else {
                        coins += 4;
                        saveCoins();
                    }
                    purchaseCount++;
                    saveRecordsPurchase();
                }
                if (sender.getState() == 3) {
                    smsState = 3;
                    midlet.commandBar.setCommands(null, null, UiHelper.returnLabel, null);
                    MenuPanel.setTextArea(10, 50, 156, 100, 255, 0, -1);
                    MenuPanel.setText(sendFailMessage, true);
                }
            }
        }
        // Play runs only after ready/go. While result is 0 it handles input, time, combo and
        // offers; after a result it animates the result image and waits for confirm.
        if (state == STATE_GAME) {
            if (GameMIDlet.keyStates[6] == 1) {
                exitRequested = true;
            }
            if (!readyShowing) {
                moveStars();
                spawnEffects();
                moveSparks();
                if (result == 0) {
                    handleInput();
                    if ((level % 4) == 3 && timeLeft > 0) {
                        timeLeft--;
                    }
                    // The banner slides in while a combo above 1 lasts, and waits 10 frames after
                    // the combo ends before sliding out.
                    if (combo > 1) {
                        if (comboX < comboTargetX) {
                            comboX += 30;
                            if (comboX > comboTargetX) {
                                comboX = comboTargetX;
                            }
                        }
                    } else {
                        if (comboX != -200) {
                            comboHold++;
                        }
                        if (comboHold > 10) {
                            comboX += 30;
                            if (comboX > GameMIDlet.screenWidth) {
                                comboHold = 0;
                                comboX = -200;
                            }
                        }
                    }
                    // Evaluated every playing frame; a nonzero result stops input and starts the
                    // result handling below.
                    result = checkResult();
                    if (result == 0 && (level % 4) != 3) {
                        if (!pendingWin) {
                            // On levels that are not timed, the first playing tick with retries at
                            // 2 opens the item offer at once, and the second offer waits until the
                            // middle row holds a ball. A successful item purchase (pendingWin)
                            // stops both.
                            if (retries == 2) {
                                retries--;
                                bonusFlag = 1;
                                lastState = state;
                                enterState(STATE_DIALOG);
                                return;
                            }
                            if (retries == 1 && hasTarget(board.rows / 2)) {
                                retries--;
                                bonusFlag = 1;
                                lastState = state;
                                enterState(STATE_DIALOG);
                                return;
                            }
                        }
                        // Hard-level offer: once all balls are placed and the row five from the
                        // top end holds a ball, it is offered once per round while usedItem is 0.
                        if (ballRow.allPlaced && hasTarget(board.rows - 5) && usedItem == 0) {
                            usedItem = 1;
                            lastState = state;
                            enterState(STATE_DIALOG);
                            return;
                        }
                    }
                    if (result == 1) {
                        UiHelper.animFrame = 0;
                        // Only levels below 12 that are past unlockedLevel get unlocked, each
                        // once.
                        if (level < 15 && level > unlockedLevel && level < 12) {
                            midlet.unlockLevel((byte) level);
                            unlockedLevel = level;
                        }
                        markFrame = GameMIDlet.frameCount;
                        midlet.playSound(3, 1); //播放过关音乐
                    }
                    if (result == -1) {
                        UiHelper.animFrame = 0;
                        markFrame = GameMIDlet.frameCount;
                        midlet.playSound(4, 1); //播放失败提示音
                    }
                } else {
                    // Frames 11..24 after the result slide the image in. On a win, frame 24 bursts
                    // the password-ball positions 150 pixels lower on the board.
                    if (GameMIDlet.frameCount - markFrame < 25 && GameMIDlet.frameCount - markFrame > 10) {
                        resultX -= 25;
                        if (resultX < GameMIDlet.screenWidth >> 1) {
                            resultX = GameMIDlet.screenWidth >> 1;
                        }
                        if (result == 1 && GameMIDlet.frameCount - markFrame == 24) {
                            for (int i = 0; i < passwordBalls.length; i++) { //爆炸在特效后
                                board.addBurst((passwordBalls[i][0] - board.originX) / (Ball.diameter >> 1), (board.offsetY - passwordBalls[i][1] + 150) / Ball.diameter,
                                        passwordBalls[i][2]);
                            }
                        }
                    } else if (GameMIDlet.frameCount - markFrame >= 25) {
                    }
                    // Confirm is accepted only after 40 frames, so the slide-in cannot be skipped.
                    if (GameMIDlet.keyStates[4] == 1 && GameMIDlet.frameCount - markFrame > 40) {
                        if (result == 1) {
                            if (level + 1 <= 15) {
                                // A timed next level with coins below it opens the unlock dialog;
                                // otherwise the next level loads. After level 15, the ending
                                // password state starts.
                                if (coins < level + 1 && (level + 1) % 4 == 3) {
                                    lastState = state;
                                    enterState(STATE_DIALOG);
                                } else {
                                    addLevel(1);
                                }
                            } else {
                                setState(STATE_PASSWORD, false);
                                midlet.playSound(3, -1); //停止播放音乐
                                bg0Image = null;
                                bg1Image = null;
                                bg2Image = null;
                                bg3Image = null;
                                numberImage = null;
                                smallNumberImage = null;
                                bigNumberImage = null;
                                comboImage = null;
                                noteImage = null;
                                timeUpImage = null;
                                rewardImage = null;
                            }
                            winImage = null;
                            failImage = null;
                            timeUpImage = null;
                        } else if (GameMIDlet.keyStates[4] == 1) {
                            // After a loss, the first confirm offers a paid retry. Once it has
                            // been declined (helpStage 2), confirm submits the score, ends the
                            // game and exits.
                            if (helpStage == 0) {
                                lastState = state;
                                helpStage = 1;
                                setState(STATE_DIALOG, false);
                            }
                            if (helpStage == 2) {
                                if (!scoreSubmitted && midlet.scoreBoard.qualifiesForScore(score)) {
                                    scoreSubmitted = true;
                                    midlet.scoreBoard.addScore(score, "");
                                    midlet.scoreBoard.nameInputActive = false;
                                    midlet.scoreBoard.setCurrentState(6);
                                    GameMIDlet.clearKeys();
                                    exitRequested = true;
                                    GameMenu.gameRunning = false;
                                } else {
                                    midlet.scoreBoard.nameInputActive = false;
                                    GameMIDlet.clearKeys();
                                    exitRequested = true;
                                    GameMenu.gameRunning = false;
                                }
                                winImage = null;
                                failImage = null;
                                timeUpImage = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Null checks allow calls before loading step 4 has created the board and row.
     */
    void updateSubsystems() {
        if (board != null) {
            board.init();
        }
        if (ballRow != null) {
            ballRow.restart();
        }
    }

    /**
     * The first call starts the first round. Left and right shifts apply only while the row is
     * moving, and the row updates every tick.
     */
    private void handleInput() {
        if (firstRound) {
            newRound();
            firstRound = false;
        }
        if (GameMIDlet.keyStates[0] >= 1 && ballRow.moving) {
            ballRow.shiftRow((byte) -1);
        }
        if (GameMIDlet.keyStates[2] >= 1 && ballRow.moving) {
            ballRow.shiftRow((byte) 1);
        }
        ballRow.update();
    }

    /** 绘制面板和发射器 */
    private void paintShooter(Graphics g) {
        board.draw(g);
        ballRow.paint(g);
    }

    /**
     * Steps between the listed ones do nothing, which spreads loading over 51 ticks: reset at 0,
     * images at 2, board and row at 4, entering nextState at 50.
     */
    private void initStep() {
        switch (loadStep) {
            case 0:
                try {
                    clearFlags();
                    System.gc();
                    Thread.sleep(1L);
                    System.gc();
                } catch (Exception e) {
                }
                System.gc();
                resetLevel();
                break;
            case 2:
                loadLevelImages();
                break;
            case 4:
                try {
                    // Board and row are created once and reused; later loads only reinitialise
                    // them.
                    if (board == null) {
                        board = new PuzzleBoard(this);
                    }
                    if (ballRow == null) {
                        ballRow = new BallRow(this, board);
                    }
                    updateSubsystems();
                } catch (Exception e) {
                    System.out.println("" + e);
                }
                break;
            case 50:
                enterState(nextState);
                break;
            default:
                break;
        }
        // Still counts past 50, but loading has already left by then, so the steps do not run
        // again.
        loadStep++;
    }

    /**
     * 加载图片
     */
    private void loadLevelImages() {
        // Backgrounds change every four levels: level 6 loads bg1_0.png to bg1_3.png. Digit,
        // combo, note and reward images are cached. A failure stops at that image and leaves the
        // later ones as they were.
        try {
            bg0Image = null;
            bg0Image = Image.createImage("/bg" + level / 4 + "_0.png");
            bg1Image = null;
            bg1Image = Image.createImage("/bg" + level / 4 + "_1.png");
            bg2Image = null;
            bg2Image = Image.createImage("/bg" + level / 4 + "_2.png");
            bg3Image = null;
            bg3Image = Image.createImage("/bg" + level / 4 + "_3.png");
            if (numberImage == null) {
                numberImage = Image.createImage("/number.png");
            }
            if (smallNumberImage == null) {
                smallNumberImage = Image.createImage("/smallnumber.png");
            }
            if (bigNumberImage == null) {
                bigNumberImage = Image.createImage("/bignumber.png");
            }
            if (comboImage == null) {
                comboImage = Image.createImage("/combo.png");
            }
            if (noteImage == null) {
                noteImage = Image.createImage("/note.png");
            }
            if (rewardImage == null) {
                rewardImage = Image.createImage("/reward.png");
            }
        } catch (Exception e) {
            System.out.println("load image error!" + e);
        }
    }

    /**
     * 释放掉图片
     */
    private void releaseImages() {
        // menuImage and the loading images are kept, so the menu and loading screens can still
        // paint.
        bg0Image = null;
        bg1Image = null;
        bg2Image = null;
        bg3Image = null;
        winImage = null;
        failImage = null;
        numberImage = null;
        smallNumberImage = null;
        bigNumberImage = null;
        comboImage = null;
        readyImage = null;
        goImage = null;
        passBgImage = null;
        passwordImage = null;
        noteImage = null;
        timeUpImage = null;
        rewardImage = null;
    }

    /**
     * 绘制主菜单背景及文字
     * @param g
     */
    private void paintLoadingMenu(Graphics g) {
        g.setColor(0x000000);
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        if (loadingBgImage != null) {
            g.drawImage(loadingBgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        // Draws the menu text set up by enterState over the loading background.
        MenuPanel.paint(g, false, null, true, -1);
    }

    /**
     * 飘分动画
     * @param g
     */
    private void paintSparks(Graphics g) {
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        for (int i = 0; i < scorePopups.length; i++) {
            if (scorePopups[i][0] != -1 || scorePopups[i][1] != -1) {
                g.setColor(0xffffff);
                // The 3-pixel clip at x - 3 shows columns 30..32 of the small-number strip, the
                // eleventh cell when its glyphs are 3 pixels wide, just left of the digits.
                g.setClip((scorePopups[i][0] >> 8) - 3, (scorePopups[i][1] >> 8), 3, 5);
                g.drawImage(smallNumberImage, (scorePopups[i][0] >> 8) - 33, (scorePopups[i][1] >> 8), Graphics.TOP | Graphics.LEFT);
                // The value uses the combo at paint time, so a popup shows the current combo's
                // rate rather than the one it was scored with.
                drawNumber(g, (scorePopups[i][0] >> 8), (scorePopups[i][1] >> 8), baseScore * (10 + 2 * (combo - 1)) / 10,
                        smallNumberImage, 11, 2, -1);
            }
        }
    }

    /** 星星帧动画 */
    private void paintStars(Graphics g) {
        try {
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            for (int i = 0; i < stars.length; i++) {
                if (stars[i][0] != -1 || stars[i][1] != -1) {
                    // The colour index grows each move, so the colour cycles through Ball.colors.
                    g.setColor(Ball.colors[stars[i][4] % Ball.colors.length]);
                    // The twinkle frame advances on each paint, cycling 0..7, and each case draws
                    // a different sparkle shape.
                    stars[i][6] = (++stars[i][6]) % 8;
                    switch (stars[i][6]) {
                        case 0:
                            g.fillRect((stars[i][0] >> 8) - 1, (stars[i][1] >> 8) - 1, 3, 3);
                            g.drawLine((stars[i][0] >> 8) - 2, (stars[i][1] >> 8), (stars[i][0] >> 8) + 2, (stars[i][1] >> 8));
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8) - 2, (stars[i][0] >> 8), (stars[i][1] >> 8) + 2);
                            g.setColor(0x444f5a);
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8), (stars[i][0] >> 8), (stars[i][1] >> 8));
                            break;
                        case 1:
                            g.fillRect((stars[i][0] >> 8) - 2, (stars[i][1] >> 8) - 1, 5, 3);
                            g.fillRect((stars[i][0] >> 8) - 1, (stars[i][1] >> 8) - 2, 3, 5);
                            g.drawLine((stars[i][0] >> 8) - 3, (stars[i][1] >> 8), (stars[i][0] >> 8) + 3, (stars[i][1] >> 8));
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8) - 3, (stars[i][0] >> 8), (stars[i][1] >> 8) + 3);
                            g.setColor(0x444f5a);
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8), (stars[i][0] >> 8), (stars[i][1] >> 8));
                            break;
                        case 2:
                            g.fillRect((stars[i][0] >> 8) - 2, (stars[i][1] >> 8) - 1, 5, 3);
                            g.drawLine((stars[i][0] >> 8) - 3, (stars[i][1] >> 8), (stars[i][0] >> 8) + 3, (stars[i][1] >> 8));
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8) - 2, (stars[i][0] >> 8), (stars[i][1] >> 8) + 2);
                            g.setColor(0x444f5a);
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8), (stars[i][0] >> 8), (stars[i][1] >> 8));
                            break;
                        case 3:
                            g.fillRect((stars[i][0] >> 8) - 1, (stars[i][1] >> 8) - 2, 3, 5);
                            g.drawLine((stars[i][0] >> 8) - 2, (stars[i][1] >> 8), (stars[i][0] >> 8) + 2, (stars[i][1] >> 8));
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8) - 3, (stars[i][0] >> 8), (stars[i][1] >> 8) + 3);
                            g.setColor(0x444f5a);
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8), (stars[i][0] >> 8), (stars[i][1] >> 8));
                            break;
                        case 4:
                            g.drawLine((stars[i][0] >> 8) + 1, (stars[i][1] >> 8), (stars[i][0] >> 8) + 1, (stars[i][1] >> 8));
                            g.drawLine((stars[i][0] >> 8) - 1, (stars[i][1] >> 8), (stars[i][0] >> 8) - 1, (stars[i][1] >> 8));
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8) - 1, (stars[i][0] >> 8), (stars[i][1] >> 8) - 1);
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8) + 1, (stars[i][0] >> 8), (stars[i][1] >> 8) + 1);
                            break;
                        case 5:
                            g.drawLine((stars[i][0] >> 8) + 1, (stars[i][1] >> 8), (stars[i][0] >> 8) + 1, (stars[i][1] >> 8));
                            g.drawLine((stars[i][0] >> 8) - 1, (stars[i][1] >> 8), (stars[i][0] >> 8) - 1, (stars[i][1] >> 8));
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8) - 1, (stars[i][0] >> 8), (stars[i][1] >> 8) - 2);
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8) + 1, (stars[i][0] >> 8), (stars[i][1] >> 8) + 2);
                            break;
                        case 6:
                            g.drawLine((stars[i][0] >> 8) + 1, (stars[i][1] >> 8), (stars[i][0] >> 8) + 2, (stars[i][1] >> 8));
                            g.drawLine((stars[i][0] >> 8) - 2, (stars[i][1] >> 8), (stars[i][0] >> 8) - 1, (stars[i][1] >> 8));
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8) - 1, (stars[i][0] >> 8), (stars[i][1] >> 8) - 1);
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8) + 1, (stars[i][0] >> 8), (stars[i][1] >> 8) + 1);
                            break;
                        case 7:
                            g.drawLine((stars[i][0] >> 8) + 1, (stars[i][1] >> 8), (stars[i][0] >> 8) + 2, (stars[i][1] >> 8));
                            g.drawLine((stars[i][0] >> 8) - 2, (stars[i][1] >> 8), (stars[i][0] >> 8) - 1, (stars[i][1] >> 8));
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8) - 1, (stars[i][0] >> 8), (stars[i][1] >> 8) - 2);
                            g.drawLine((stars[i][0] >> 8), (stars[i][1] >> 8) + 1, (stars[i][0] >> 8), (stars[i][1] >> 8) + 2);
                            g.drawRect((stars[i][0] >> 8) - 1, (stars[i][1] >> 8) - 1, 2, 2);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (RuntimeException e) {
            System.out.println("draw Star ERROR");
            e.printStackTrace();
        }
    }

    /**
     * 绘制密码及密码文字
     * @param g
     */
    private void paintPassword(Graphics g) {
        try {
            if (passBgImage == null) {
                passBgImage = Image.createImage("/passbg.png");
            }
            if (passwordImage == null) {
                passwordImage = Image.createImage("/password.png");
            }
        } catch (Exception e) {
            // Skips the frame if either image fails to load.
            return;
        }
        g.setColor(0xffffff);
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        g.drawImage(passBgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // Centres the password image horizontally; its vertical position follows the climb
        // animation in tick.
        int x = (GameMIDlet.screenWidth - passwordImage.getWidth()) >> 1;
        int y = passwordY;
        g.drawImage(passwordImage, x, y, Graphics.LEFT | Graphics.TOP);
        MenuPanel.paint(g, false, null, true, -1);
        if (showPasswordBalls) {
            for (int i = 0; i < passwordBalls.length; i++) {
                Ball.drawBall(g, passwordBalls[i][2], passwordBalls[i][0], passwordBalls[i][1], passwordBalls[i][3]);
            }
        }
        paintStars(g);
    }

    /**
     * 绘制ready/go图片
     * @param g
     */
    private void paintReady(Graphics g) {
        // Skips the frame if either image fails to load; tick releases both once play starts.
        try {
            if (readyImage == null) {
                readyImage = Image.createImage("/ready.png");
            }
            if (goImage == null) {
                goImage = Image.createImage("/go.png");
            }
        } catch (Exception e) {
            return;
        }
        int width = readyImage.getWidth() / 3;
        int height = readyImage.getHeight();
        int x = 0;
        int y = 0;
        // The ready strip has three frames picked by (40 - readyCounter) / 10: counters 40..31
        // show frame 0, 30..21 frame 1 and 20..11 frame 2; 10 and below show go. Both are centred
        // over bg0, which sits right of bg1.
        if (readyCounter > 10) {
            x = bg1Image.getWidth() + (bg0Image.getWidth() - width >> 1);
            y = GameMIDlet.screenHeight - bg0Image.getHeight() / 2 - height / 2;
            g.setClip(x, y, width, height);
            g.drawImage(readyImage, x - width * ((40 - readyCounter) / 10), y, Graphics.TOP | Graphics.LEFT);
        } else {
            width = goImage.getWidth();
            height = goImage.getHeight();
            x = bg1Image.getWidth() + (bg0Image.getWidth() - width >> 1);
            y = GameMIDlet.screenHeight - bg0Image.getHeight() / 2 - height / 2;
            g.setClip(x, y, width, height);
            g.drawImage(goImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 绘制通用数字
     * @param g
     * @param x
     * @param y
     * @param num
     * @param image
     * @param imageCount
     * @param numLength 最少位数，不足补0
     * @param align 0:居中；1:右对齐；其他:左对齐
     */
    private void drawNumber(Graphics g, int x, int y, int num, Image image,
            int imageCount, int numLength, int align) {
        // Example: num 7, numLength 2, 10 cells in a 100-pixel strip, align 0 at x 150 gives "07"
        // starting at 140. The '7' cell is clipped to 150..160 and the strip is drawn at 80, so
        // cell 7 lands in the clip.
        int rightX = x;
        String s = Integer.toString(num);
        int tempLen = s.length();
        // Pads with leading zeros to numLength; longer numbers are drawn in full.
        if (numLength > 0 && (tempLen < numLength)) {
            for (int i = 0; i < numLength - tempLen; i++) {
                s = "0" + s;
            }
            tempLen = numLength;
        }
        int numberW = image.getWidth() / imageCount;
        int imageH = image.getHeight();
        if (align == 0) {
            rightX = x - numberW * tempLen / 2;
        } else if (align == 1) {
            rightX = x - numberW * tempLen;
        }
        int tempIndex;
        for (int i = 0; i < tempLen; i++) {
            tempIndex = s.charAt(i) - '0';
            // The clip is reset before each digit so clipRect narrows it to exactly one cell.
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.clipRect(rightX + i * numberW, y, numberW, imageH);
            g.drawImage(image, rightX + i * numberW - tempIndex * numberW, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 绘制成功或者失败结果
     * @param g
     */
    private void paintResult(Graphics g) {
        // Draws nothing while playing. A win shows winImage and a loss failImage, centred on
        // resultX; stars are drawn on top.
        if (result == 0) {
            return;
        }
        try {
            if (winImage == null) {
                winImage = Image.createImage("/win.png");
            }
            if (failImage == null) {
                failImage = Image.createImage("/failure.png");
            }
            if (timeUpImage == null) {
                timeUpImage = Image.createImage("/timeup.png");
            }
        } catch (Exception e) {
            return;
        }
        Image img;
        if (result == 1) {
            img = winImage;
        } else {
            img = failImage;
        }
        int width = img.getWidth();
        int height = img.getHeight();
        int sx = resultX - (width >> 1);
        // Subtraction binds tighter than the shift, so this centres vertically: (screenHeight -
        // height) / 2.
        int sy = GameMIDlet.screenHeight - height >> 1;
        g.setClip(sx, sy, width, height);
        if (img != null) {
            g.drawImage(img, sx, sy, Graphics.TOP | Graphics.LEFT);
        }
        paintStars(g);
    }

    /**
     * 绘制奖励分数
     */
    private void paintRewardBar(Graphics g) {
        // The reward strip has three cells. The first draw shows cells 0 and 1 centred on the bg0
        // area, the bonus goes below in six digits, and cell 2 appears under it.
        int width = rewardImage.getWidth() / 3;
        int height = rewardImage.getHeight();
        int x = bg1Image.getWidth() + (bg0Image.getWidth() >> 1);
        // Parsed as (screenHeight - 3 * height) / 2, so the three rows stack around the screen
        // centre.
        int y = GameMIDlet.screenHeight - 3 * height >> 1;
        int left = x - width;
        g.setClip(left, y, width * 2, height);
        g.drawImage(rewardImage, left, y, Graphics.TOP | Graphics.LEFT);
        int numY = y + height + (height - numberImage.getHeight() >> 1);
        drawNumber(g, x, numY, bonus, numberImage, 10, 6, 0);
        int numY2 = numY + height;
        int cutX = x - (width >> 1);
        g.setClip(cutX, numY2, width, height);
        g.drawImage(rewardImage, cutX - 2 * width, numY2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 绘制下一组小球
     * @param g
     */
    private void paintPieces(Graphics g) {
        // Draws the three upcoming ball colours in a triangle at a fixed spot, colour 1 on top.
        if (ballRow.colors != null) {
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            int sx = 141;
            int sy = 67;
            Ball.drawBall(g, ballRow.colors[1], sx, sy, 0);
            Ball.drawBall(g, ballRow.colors[0], sx - Ball.diameter / 2, sy + Ball.diameter - Ball.gap, 0);
            Ball.drawBall(g, ballRow.colors[2], sx + Ball.diameter / 2, sy + Ball.diameter - Ball.gap, 0);
        }
    }

    /** 绘制分数、关卡及剩余目标分数 */
    private void paintHud(Graphics g) {
        // Score in eight digits, level number counting from 1, and target points still missing,
        // clamped at 0 once reached.
        drawNumber(g, 85, 5, score, numberImage, 10, 8, -1);
        drawNumber(g, 150, 130, level + 1, numberImage, 10, 2, 0);
        int num = targetScores[level] - board.getScore();
        if (num < 0) {
            num = 0;
        }
        drawNumber(g, 150, 180, num, numberImage, 10, 3, 0);
    }

    /** 绘制时间条上的音符 */
    private void paintNote(Graphics g) {
        if (noteImage == null) {
            return;
        }
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        // The note moves right as time runs out: timeLeft 125 gives 8 + 125 * 85 / 250 = 50, and 0
        // gives 93.
        g.drawImage(noteImage, 8 + (TIME_LIMIT - timeLeft) * timeBarWidth / TIME_LIMIT, 13, Graphics.TOP | Graphics.LEFT);
    }

    /** 绘制提示 */
    private void paintDialog(Graphics g) {
        // Tip panel over the game view, with the text set by enterState.
        UiHelper.drawPanel(g, 8, 90, 110, 80);
        MenuPanel.paintTip(g, false, true, false, -1);
    }

    /** 绘制连击数 */
    private void paintCombo(Graphics g) {
        // A new combo above 1 stamps markFrame, so the combo number is drawn from the big-digit
        // strip for two frames, then from the normal one.
        if (combo > 1 && comboHold == 0 && shownCombo != combo) {
            shownCombo = combo;
            markFrame = GameMIDlet.frameCount;
        }
        if (shownCombo > 0 && result == 0) {
            int width = comboImage.getWidth();
            int height = comboImage.getHeight();
            int y = GameMIDlet.screenHeight - bg0Image.getHeight() / 2 - height / 2;
            // Centres banner and digit together around comboX.
            int x = comboX - (width + bigNumberImage.getWidth() / 10 >> 1);
            g.setClip(x, y, width, height);
            g.drawImage(comboImage, x, y, Graphics.TOP | Graphics.LEFT);
            if (GameMIDlet.frameCount - markFrame < 2) {
                drawNumber(g, x + comboImage.getWidth() + 8, y + 5 - (bigNumberImage.getHeight() - numberImage.getHeight()), shownCombo, bigNumberImage, 10, 1, 0);
            } else {
                drawNumber(g, x + comboImage.getWidth() + 8, y + 5, shownCombo, numberImage, 10, 1, 0);
            }
        }
    }

    /** 绘制背景图片 */
    private void paintBackground(Graphics g) {
        // bg0 is the play area, to the right of bg1 and aligned to the bottom edge.
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        g.drawImage(bg0Image, bg1Image.getWidth(),
                GameMIDlet.screenHeight - bg0Image.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /** 绘制前景图片 */
    private void paintFrame(Graphics g) {
        // bg1, bg2 and bg3 are drawn after the board, so they frame it and cover any balls or
        // stars outside the play area.
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        g.drawImage(bg1Image, 0, //左下角
                GameMIDlet.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(bg2Image, 0, //左上角
                0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(bg3Image, GameMIDlet.screenWidth - bg3Image.getWidth(), //右下角
                GameMIDlet.screenHeight - bg3Image.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 处理小球消除后的加分、飘分与星星特效
     */
    private void spawnEffects() {
        // Turns each board burst into score, a floating score and a spray of stars, then clears
        // the bursts. popupStart and starStart make later bursts search from the last used slot,
        // so slots taken this call are not scanned again.
        int starStart = 0;
        int popupStart = 0;
        for (int i = 0; i < board.bursts.length; i++) {
            if (board.bursts[i][0] >= 0) {
                if (state != STATE_PASSWORD) {
                    // No scoring in the password state, so the ending bursts are only visual.
                    score += baseScore * (10 + 2 * (combo - 1)) / 10;
                }
                if ((level % 4) != 3) {
                    for (int j = popupStart; j < scorePopups.length; j++) {
                        if (scorePopups[j][0] < 0 && scorePopups[j][0] < 0) {
                            int jitter = GameMIDlet.random.nextInt() % 5;
                            // Burst grid to 8.8 pixels: column * diameter / 2 + diameter +
                            // originX, row taken up from offsetY in (diameter - gap) steps. The
                            // whole sum is shifted because + binds tighter than <<.
                            scorePopups[j][0] = ((board.bursts[i][0]) * Ball.diameter / 2)
                                    + Ball.diameter + board.originX << 8;
                            scorePopups[j][1] = jitter + board.offsetY - board.bursts[i][1] * (Ball.diameter - Ball.gap)
                                    - Ball.diameter << 8;
                            scorePopups[j][3] = jitter + board.offsetY - board.bursts[i][1] * (Ball.diameter - Ball.gap)
                                    - Ball.diameter << 8;
                            // Rises 3 pixels per frame; moveSparks drops it after 40 pixels, so it
                            // lasts about 14 frames.
                            scorePopups[j][2] = 3 * 0x100;
                            popupStart = j;
                            break;
                        }
                    }
                }
                int count = 0;
                // Up to 6 stars per normal burst and 20 per detonator, fewer if free slots run
                // out.
                for (int j = starStart; j < stars.length; j++) {
                    if (stars[j][0] < 0 && stars[j][1] < 0) {
                        if (board.bursts[i][2] == Ball.TYPE_DETONATOR) {
                            stars[j][0] = (board.bursts[i][0] * Ball.diameter / 2)
                                    + Ball.diameter + board.originX << 8;
                            stars[j][1] = (board.offsetY - board.bursts[i][1] * (Ball.diameter - Ball.gap))
                                    - Ball.diameter << 8;
                            // Detonator stars spread evenly in a ring, 18 units apart over 20
                            // stars, with no gravity.
                            stars[j][2] = (8 * Ball.sin(18 * count) >> 4);
                            stars[j][3] = (8 * Ball.cos(18 * count) >> 4);
                            stars[j][4] = Math.abs(GameMIDlet.random.nextInt() % 5);
                            stars[j][5] = 0;
                            stars[j][6] = Math.abs(GameMIDlet.random.nextInt() % 4);
                        } else {
                            stars[j][0] = (board.bursts[i][0] * Ball.diameter / 2)
                                    + Ball.diameter + board.originX << 8;
                            stars[j][1] = (board.offsetY - board.bursts[i][1] * (Ball.diameter - Ball.gap))
                                    - Ball.diameter << 8;
                            // Other stars get a random velocity and fall with gravity 0x100, one
                            // pixel per frame per frame.
                            stars[j][2] = GameMIDlet.random.nextInt() % 1024;
                            stars[j][3] = GameMIDlet.random.nextInt() % 3074;
                            stars[j][4] = Math.abs(GameMIDlet.random.nextInt() % 5);
                            stars[j][5] = 0x100;
                            stars[j][6] = Math.abs(GameMIDlet.random.nextInt() % 8);
                        }
                        count++;
                    }
                    int maxCount = 6;
                    if (board.bursts[i][2] == Ball.TYPE_DETONATOR) {
                        maxCount = 20;
                    }
                    if (count >= maxCount) {
                        starStart = j;
                        break;
                    }
                }
            }
        }
        board.clearBursts();
    }

    /** 移动星星特效 */
    private void moveStars() {
        for (int i = 0; i < stars.length; i++) {
            if (stars[i][0] >= 0) {
                // A star is freed once it passes the right or bottom edge. Negative positions fall
                // into the else branch, so leaving by the left or top also frees it.
                if ((stars[i][0] >> 8) > GameMIDlet.screenWidth || (stars[i][1] >> 8) > GameMIDlet.screenHeight) {
                    stars[i][0] = -1;
                    stars[i][1] = -1;
                } else {
                    stars[i][3] += stars[i][5];
                    stars[i][0] += stars[i][2];
                    stars[i][1] += stars[i][3];
                    stars[i][4]++;
                }
            } else {
                stars[i][0] = -1;
                stars[i][1] = -1;
            }
        }
    }

    /** 移动飘分文字 */
    private void moveSparks() {
        // A popup is freed when it leaves the screen or has risen more than 10 * 0x400 (40 pixels
        // in 8.8) above initY.
        for (int i = 0; i < scorePopups.length; i++) {
            if (scorePopups[i][0] >= 0) {
                if (((scorePopups[i][0] >> 8) > GameMIDlet.screenWidth || (scorePopups[i][1] >> 8) > GameMIDlet.screenHeight)
                        || scorePopups[i][1] < (scorePopups[i][3] - 10 * 0x400)) {
                    scorePopups[i][0] = -1;
                    scorePopups[i][1] = -1;
                } else {
                    scorePopups[i][1] -= scorePopups[i][2];
                }
            } else {
                scorePopups[i][0] = -1;
                scorePopups[i][1] = -1;
            }
        }
    }

    /**
     * 绘制游戏画面
     * @param g
     */
    private void paintGame(Graphics g) {
        // Layers from back to front: background, ready or board, combo, stars, floating scores
        // while playing, frame overlays, note, HUD, next pieces and the result.
        paintBackground(g);
        if (readyShowing) {
            paintReady(g);
        } else {
            try {
                paintShooter(g);
            } catch (RuntimeException e) {
                System.out.println("Error " + e);
                e.printStackTrace();
            }
        }
        paintCombo(g);
        paintStars(g);
        if (result == 0) {
            paintSparks(g);
        }
        paintFrame(g);
        paintNote(g);
        paintHud(g);
        paintPieces(g);
        paintResult(g);
    }

    /**
     * Dialog panel over the game view, with the text set by enterState or the send handlers.
     */
    private void paintOverlay(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        UiHelper.drawPanel(g, 3, 40, 170, 120);
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        MenuPanel.drawPlainText(g, false, true);
    }

    public void paint(Graphics g, boolean force) {
        switch (state) {
            case STATE_LOADING:
                paintLoading(g);
                break;
            case STATE_MENU:
                paintLoadingMenu(g);
                break;
            case STATE_GAME:
                paintGame(g);
                break;
            case STATE_PASSWORD:
                paintPassword(g);
                break;
            case STATE_READY:
                paintGame(g);
                break;
            case STATE_TIP:
                paintGame(g);
                paintDialog(g);
                break;
            // A dialog opened from update paints before any level images are loaded, so a failed
            // game paint falls back to black.
            case STATE_DIALOG:
                try {
                    paintGame(g);
                } catch (Exception e) {
                    g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                }
                paintOverlay(g);
                break;
            default:
                break;
        }
        if (demo) {
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.setColor(0xff0000);
            g.setFont(MenuPanel.textFont);
            g.drawString("DEMO", GameMIDlet.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Every command is ignored; input arrives through GameMIDlet.keyStates in tick.
     */
    public void onCommand(Command c) {
        int action = c.getCommandType();
        switch (action) {
            default:
                return;
        }
    }

    /**
     * 绘制loading背景、进度条与小球
     * @param g
     */
    private void paintLoading(Graphics g) {
        // Both loading images load on first use; if the ball image fails, nothing is retried until
        // the next paint.
        try {
            if (loadingBallImage == null) {
                loadingBallImage = Image.createImage("/loadingball.png");
                loadingBgImage = Image.createImage("/hs5.png");
            }
        } catch (IOException ex) {
            System.out.println("loading ball ERROR");
        }
        int screenW = GameMIDlet.screenWidth;
        int screenH = GameMIDlet.screenHeight;
        g.drawImage(loadingBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        //绘制loading进度条
        int barW = screenW >> 1;
        int cy = screenH - screenH / 10;
        int cx = screenW - barW >> 1;
        g.setColor(0xcccccc);
        g.drawLine(cx, cy, cx + barW, cy);
        g.setColor(0x487b9a);
        g.drawLine(cx, cy, cx + loadStep * barW / 50, cy);
        //绘制loading球运动
        int width = loadingBallImage.getWidth() / 6;
        int height = loadingBallImage.getHeight();
        // Sprite frame changes every two frames in the order 0, 1, 0, 2, 0.
        int selectWith = GameMIDlet.frameCount / 2 % 5;
        if (selectWith == 2) {
            selectWith = 0;
        } else if (selectWith == 3) {
            selectWith = 2;
        } else if (selectWith == 4) {
            selectWith = 0;
        }
        // A six-frame bounce: the ball rises 7, 10, 13, 10 and 7 pixels, then touches the bar.
        int currHeight = GameMIDlet.frameCount % 6;
        switch (currHeight) {
            case 0:
                currHeight = -7;
                break;
            case 1:
                currHeight = -10;
                break;
            case 2:
                currHeight = -13;
                break;
            case 3:
                currHeight = -10;
                break;
            case 4:
                currHeight = -7;
                break;
            case 5:
                currHeight = 0;
                break;
            default:
                break;
        }
        // The ball rides the end of the progress fill.
        int currWidth = cx + loadStep * barW / 50 - width / 2;
        g.setClip(currWidth, cy + currHeight - height - 5, width, height);
        g.drawImage(loadingBallImage, currWidth - selectWith * width, cy + currHeight - height - 5, Graphics.TOP | Graphics.LEFT);
    }
}
