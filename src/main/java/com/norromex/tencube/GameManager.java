/*
 * Keeps the state of one game: a grid of tile weights (0 empty, otherwise powers of two), the
 * score, the best score, undo snapshots and bomb use. A move calls markConnectedTiles to
 * flood-fill the equal-valued group around a tapped cell. It then calls setMergeTile to clear that
 * group and double the tapped tile, and fallTiles to drop tiles and refill the gaps, which returns
 * tiles for the caller to animate. Undo and the bomb both cost bombs, and the cost doubles with
 * each use. Each mode keeps its board and scores in shared preferences under keys suffixed with
 * the mode number.
 */
package com.norromex.tencube;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GameManager {

    SharedPreferences mPreferences = null;
    private int mScore = 0;
    private int mHighest = 0;
    private int mReward = 0;

    private String[] mModeNames = new String[]{"普通模式", "障碍模式", "行走的障碍", "双障碍模式"};
    // 模式对应图片
    private int[] mModeResources = new int[] {R.drawable.rank_title_0, R.drawable.rank_title_1, R.drawable.rank_title_2, R.drawable.rank_title_3};

    // weights for each block
    // 0 means empty
    private int[][] mWeights = new int[][] {
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0}
    };
    /**
     * Each entry n becomes 2 << n in getRandomValue, so a refill is 2 with chance 5/16, 4 with
     * 4/16, 8 with 3/16, and 16 or 32 with 2/16 each.
     */
    private int[] mRandomList = {0,0,0,0,0,1,1,1,1,2,2,2,3,3,4,4};

    private boolean mCanAlert = false;
    private boolean mOver = false;
    /**
     * Current mode; format adds it as a key suffix unless it is 0, and the mode arrays are indexed
     * by it.
     */
    private int mLevel = 0;

    /**
     * Undo snapshots, newest at index 0; pushStatus keeps at most 20.
     */
    private ArrayList<GameStatus> mSteps = new ArrayList<GameStatus>();
    private int curRank = -1;
    private int totalTimes = -1;
    private int diff = 0;
    /**
     * Undo and bomb uses in this game; needBombCount prices the next use from it.
     */
    private int mBombUsedCount = 0;
    private String mTheme = "";

    public boolean isSelected = false;
    public Point mergePoint = null;
    /**
     * Cells found by the last markConnectedTiles, keyed by getMapKey; setMergeTile clears exactly
     * these cells.
     */
    public Map<String, Tile> mLastSelectedMap = new HashMap<String, Tile>();
    public GameManager(Context context) {
        super();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        mTheme = Const.getTheme();
    }

    public void restart() {
        mCanAlert = false;
        mOver = false;
        mScore = 0;
        curRank = -1;
        mBombUsedCount = 0;
        mSteps.clear();
        for (int r = 0; r < Const.ROW_NUM; r++)
            for (int c = 0; c < Const.COL_NUM; c++) {
                int val = new Random().nextInt(3);
                // val is 0 to 2, so each cell starts as 2, 4 or 8 with equal chance.
                mWeights[r][c] = 2 << val;
            }
    }

    public int getWeight(Point pos) {
        // Off-board cells give -1, which no weight equals, so gameover and findAround treat the
        // edge as a neighbour that never matches.
        if (pos.m >= Const.ROW_NUM || pos.m < 0 || pos.n >= Const.COL_NUM || pos.n < 0)
            return -1;

        return mWeights[pos.m][pos.n];
    }

    public int getWeight(int row, int col) {
        if (row >= Const.ROW_NUM || row < 0 || col >= Const.COL_NUM || col < 0)
            return -1;

        return mWeights[row][col];
    }

    public void setWeight(Point pos, int weight) {
        mWeights[pos.m][pos.n] = weight;
    }

    /**
     * Works column by column: non-empty tiles are gathered from the bottom up and written back
     * packed from the bottom row, keeping their order. Tiles whose row changed are returned, and
     * each empty top cell gets a getRandomValue weight plus a tile starting at row -1, above the
     * board. Example, column top to bottom 4,0,2,0,8: 8 stays at row 4, 2 goes from row 2 to 3, 4
     * goes from 0 to 2, and rows 0 and 1 are refilled.
     */
    public ArrayList<Tile> fallTiles()
    {
        ArrayList<Tile> movingTiles = new ArrayList<Tile>();
        for (int column = 0; column < Const.COL_NUM; ++column) {
            ArrayList<Tile> tiles = new ArrayList<Tile>();

            for (int row = Const.ROW_NUM-1; row >= 0; --row) {
                if (mWeights[row][column]!=0) {
                    Tile tile=new Tile(row, column);
                    tile.weight=mWeights[row][column];
                    tiles.add(tile);
                }
                // Clearing during the scan leaves cells above the packed tiles at 0 for the refill
                // loop.
                mWeights[row][column]=0;
            }

            for (int i = 0; i<tiles.size(); ++i) {
                Tile tile=tiles.get(i);
                tile.setRealPos(Const.ROW_NUM-1-i, column);
                tile.setToPos(Const.ROW_NUM-1-i, column);

                if (tile.fromPos.m!=tile.toPos.m) {
                    movingTiles.add(tile);
                }
                mWeights[Const.ROW_NUM-1-i][column]=tile.weight;
            }

            for (int row=0; row<Const.ROW_NUM; ++row) {
                if (mWeights[row][column]==0) {
                    Tile tile=new Tile(row, column);
                    tile.setFromPos(-1, column);
                    movingTiles.add(tile);

                    mWeights[row][column] = getRandomValue();
                }
            }
        }

        return movingTiles;
    }

    /**
     * Fills empty cells where they are without moving any tile, each with 2, 4 or 8 at equal
     * chance.
     */
    public ArrayList<Tile> addTiles() {
        ArrayList<Tile> movingTiles = new ArrayList<Tile>();

        for (int col = 0; col < Const.COL_NUM; col++) {
            for (int row = 0; row < Const.ROW_NUM; row++)
                if (mWeights[row][col] == 0) {
                    Tile newTile = new Tile(row, col);
                    newTile.setToPos(row, col);
                    movingTiles.add(newTile);
                    int val = new Random().nextInt(3);
                    mWeights[row][col] = 2 << val;
                }
        }

        return movingTiles;
    }

    /**
     * Returns false as soon as a cell below HIGHEST_TILE equals its neighbour below or to the
     * right; checking those two directions covers every adjacent pair once.
     */
    public boolean gameover() {
        for (int row = 0; row < Const.ROW_NUM; row++)
            for (int col = 0; col < Const.COL_NUM; col++)
                if (getWeight(row, col) < Const.HIGHEST_TILE && getWeight(row, col) >= 0)
                    if (getWeight(row, col) == getWeight(row + 1, col) || getWeight(row, col) == getWeight(row, col + 1))
                        return false;

        return true;
    }

    public int score() {
        return mScore;
    }

    /**
     * The event is logged at the current price; the snapshot comes before the cell is cleared so
     * undo brings the tile back, and then the count rises, doubling the next price.
     */
    public void damageTile(Point point) {
        Map<String, String> item = new HashMap<String, String>();
        item.put("A_Item", "Damage");
        item.put("B_Score", Const.scoreReport(mScore));
        item.put("C_Consume", needBombCount()+"");
        item.put("D_FromWhere", gameover() ? "GameOver" : "HomeView");
        MobclickAgent.onEvent(UIApplication.getApp(), "bomb_use2", item);

        pushStatus(new GameStatus(this));
        UIApplication.incBombNum(-needBombCount());
        setWeight(point, 0);
        mBombUsedCount++;
    }

    public void saveStatus(){
        // Row-major with a comma after each weight, e.g. "2,4,8,...,"; split in loadStatus drops
        // the trailing empty piece.
        String tiles = "";
        for (int row = 0; row < Const.ROW_NUM; row++)
            for (int col = 0; col < Const.COL_NUM; col++)
                tiles += mWeights[row][col] + ",";

        // Every key but GAME_LEVEL goes through format, so each mode keeps its own board and
        // scores; commit writes synchronously.
        mPreferences.edit()
                .putInt(Const.GAME_LEVEL, mLevel)
                .putInt(format(Const.CURRENT_SCORE), mScore)
                .putInt(format(Const.HIGHEST_SCORE), mHighest)
                .putInt(format(Const.BOMB_USED_COUNT), mBombUsedCount)
                .putString(format(Const.CURRENT_TILES), tiles)
                .putBoolean(format(Const.IS_OVER), mOver)
                .putBoolean(format(Const.CAN_ALERT), mCanAlert)
                .commit();
    }

    /**
     * No saved board, a wrong cell count or any parse failure falls back to restart, which keeps
     * mLevel and the mHighest just read.
     */
    public void loadStatus(){
        mLevel = mPreferences.getInt(Const.GAME_LEVEL, 0);
        String tiles = mPreferences.getString(format(Const.CURRENT_TILES), "");
        // The best score and the undo steps belong to the mode being loaded, saved board or not.
        mHighest = mPreferences.getInt(format(Const.HIGHEST_SCORE), 0);
        mSteps.clear();
        if(tiles.length() == 0){
            restart();
        }else{
            try{
                String[] weights = tiles.split(",");
                if(weights.length != Const.ROW_NUM*Const.COL_NUM){
                    restart();
                }else{
                    for(int row=0 ; row < Const.ROW_NUM ;row++)
                        for(int col = 0 ; col < Const.COL_NUM ; col++){
                            int index = Const.COL_NUM * row + col;
                            int weight = Integer.parseInt(weights[index]);
                            mWeights[row][col] = weight;
                        }
                    mScore = mPreferences.getInt(format(Const.CURRENT_SCORE), 0);
                    mBombUsedCount = mPreferences.getInt(format(Const.BOMB_USED_COUNT), 0);
                    mOver = mPreferences.getBoolean(format(Const.IS_OVER),false);
                    mCanAlert = mPreferences.getBoolean(format(Const.CAN_ALERT),false);
                }
            }catch(Throwable e){
                restart();
            }
        }
    }


    public int highestScore() {
        return mHighest;
    }

    public boolean isRecord() {
        // setMergeTile raises mHighest along with mScore, so this holds while the current game
        // sets the best, and also when both are 0.
        return mScore == mHighest;
    }

    public int reward() {
        return mReward;
    }

    public void spendReward() {
        UIApplication.incBombNum(mReward);
        mReward = 0;
    }

    public boolean isScoreValid() {
        int total = 0;
        for (int r = 0; r < Const.ROW_NUM; r++) {
            for (int c = 0; c < Const.COL_NUM; c++) {
                if (mWeights[r][c] == 0)
                    return false;

                if (mWeights[r][c] > 0)
                    total += mWeights[r][c] * Const.log2(mWeights[r][c]);
            }
        }

        return false;
    }

    public void setAlertable(boolean alertable) {
        mCanAlert = alertable;
    }

    public boolean canAlert() {
        return mCanAlert;
    }

    public int stepsNum() {
        return mSteps.size();
    }

    public void pushStatus(GameStatus status) {
        mSteps.add(0, status);
        if (mSteps.size() > 20)
            mSteps.remove(mSteps.size() - 1);
    }

    public boolean canUndo() {
        return mSteps.size() > 0;
    }

    /**
     * Needs canUndo, or remove(0) throws IndexOutOfBoundsException. Weights, score, best and alert
     * flag are restored, but mBombUsedCount is not; it grows, so the next undo or bomb costs twice
     * as much.
     */
    public void undo() {
        UIApplication.incBombNum(-needBombCount());
        Map<String, String> item = new HashMap<String, String>();
        item.put("A_Item", "Undo");
        item.put("B_Score", Const.scoreReport(mScore));
        item.put("C_Consume", needBombCount()+"");
        item.put("D_FromWhere", gameover() ? "GameOver" : "HomeView");
        MobclickAgent.onEvent(UIApplication.getApp(), "bomb_use2", item);

        GameStatus status = mSteps.remove(0);
        for (int r = 0; r < Const.ROW_NUM; r++)
            for (int c = 0; c < Const.COL_NUM; c++)
                mWeights[r][c] = status.w[r][c];

        mScore = status.score;
        mHighest = status.highest;
        mCanAlert = status.canAlert;
        mBombUsedCount++;
    }

    public void setCurRank(int v){
        // Positive when the rank number falls, e.g. going from 10 to 7 gives 3.
        diff = curRank - v;
        curRank = v;
    }
    public int curRank(){
        return curRank;
    }
    public int curDiff(){
        return diff;
    }

    public void setTotalTimes(int v){
        totalTimes = v;
    }
    public int totalTimes(){
        return totalTimes;
    }

    public void setGameOver(){mOver =true;}
    public boolean needRestart(){return mOver;}
    public void setShowRank(boolean b){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UIApplication.getApp().getApplicationContext());
        prefs.edit().putBoolean(Const.SHOW_RANK, b).commit();
    }
    public boolean showRank(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UIApplication.getApp().getApplicationContext());
        return prefs.getBoolean(Const.SHOW_RANK, false);
    }

    public boolean bombUsed(){return mBombUsedCount > 0;}
    public int bombUsedCount(){return mBombUsedCount;}

    public int needBombCount(){
        // The price doubles with each use: 1, 2, 4 and 8 bombs after 0 to 3 uses.
        return 1 << mBombUsedCount;
    }

    public void setTheme(String v){
        Const.setTheme(v);
        mTheme = v;
    }
    public String theme(){return mTheme;}

    public String format(String str){
        // Mode 0 keeps the bare key: format("score") gives "score" there and "score_2" in mode 2.
        return mLevel != 0 ? str + "_" + mLevel : str;
    }

    public void switchLevel(int level){
        // Saving before mLevel changes writes the board under the old mode's keys; loadStatus then
        // reads the new mode's board or restarts it.
        saveStatus();
        mLevel = level;
        mPreferences.edit().putInt(Const.GAME_LEVEL, mLevel).commit();
        loadStatus();
    }

    public int getLevel(){return mLevel;}
    public String modeName(){
        return mLevel < mModeNames.length ? mModeNames[mLevel] : mModeNames[0];
    }

    public int modeResource()
    {
        return mLevel < mModeResources.length ? mModeResources[mLevel] : mModeResources[0];
    }

    public String modeName(int level){
        return level < mModeNames.length ? mModeNames[level] : mModeNames[0];
    }

    public void getFreeMode(int index){
        String key = Const.GAME_LEVEL+"_"+index;
        mPreferences.edit().putBoolean(key , true).commit();
    }

    /**
     * Mode 0 is always open. For old users, or while the remote flag is on, the mode is unlocked
     * and saved; otherwise the saved flag decides, and it is false by default.
     */
    public boolean modeFreeOrBought(int index){
        boolean ret = true;
        if(index != 0){
          if(Const.isOldUser()|| RemoteManager.sharedManager().specialMarketVerifying() == true){
                getFreeMode(index);
            }else{
                String key = Const.GAME_LEVEL+"_"+index;
                ret = mPreferences.getBoolean(key, false);
            }
        }

        return ret;
    }

    /**
     * The start cell is always marked, but only tiles below HIGHEST_TILE look at their neighbours,
     * so a top tile forms a group of one. The list follows HashMap order.
     */
    public ArrayList<Tile> markConnectedTiles(Point toPos) {
        int value = getWeight(toPos);
        HashMap<String,Tile> map = new HashMap<String,Tile>();
        markTile(map,toPos,value);
        if (value < Const.HIGHEST_TILE)
            findAround(map,toPos,value);
        mLastSelectedMap = map;
        return new ArrayList<Tile>(map.values());
    }

    public boolean isPosInPriorMap(Point pos){
        return tileIsMarked((HashMap<String,Tile>)mLastSelectedMap,pos);
    }

    public ArrayList<Tile> priorSelectedTiles(Point pos){
        return new ArrayList<Tile>(mLastSelectedMap.values());
    }

    /**
     * Depth-first flood fill over four neighbours; checking tileIsMarked before recursing stops
     * cycles, so each cell is entered once.
     */
    public void findAround(HashMap<String,Tile> map,Point fPoint,int value){
        if(getWeight(fPoint) == -1)
            return;
        Point nextPoint = new Point(fPoint.m-1,fPoint.n);
        int nextValue = getWeight(nextPoint);
        if(nextValue == value && tileIsMarked(map,nextPoint)==false){
            markTile(map,nextPoint,value);
            findAround(map,nextPoint,value);
        }
        nextPoint = new Point(fPoint.m+1,fPoint.n);
        nextValue = getWeight(nextPoint);
        if(nextValue == value && tileIsMarked(map,nextPoint)==false){
            markTile(map,nextPoint,value);
            findAround(map,nextPoint,value);
        }
        nextPoint = new Point(fPoint.m,fPoint.n-1);
        nextValue = getWeight(nextPoint);
        if(nextValue == value && tileIsMarked(map,nextPoint)==false){
            markTile(map,nextPoint,value);
            findAround(map,nextPoint,value);
        }
        nextPoint = new Point(fPoint.m,fPoint.n+1);
        nextValue = getWeight(nextPoint);
        if(nextValue == value && tileIsMarked(map,nextPoint)==false){
            markTile(map,nextPoint,value);
            findAround(map,nextPoint,value);
        }
    }

    public void markTile(HashMap<String,Tile> map,Point fPoint, int value){
        Tile tile = new Tile(fPoint);
        tile.weight = value;
        String key = getMapKey(fPoint);
        map.put(key, tile);
    }

    public boolean tileIsMarked(HashMap<String,Tile> map, Point fPoint){
        String key = getMapKey(fPoint);
        return map.containsKey(key);
    }

    /**
     * Row 2, column 3 gives "tile:2-3".
     */
    public String getMapKey(Point pot){
        return "tile:"+pot.m+"-"+pot.n;
    }


    /**
     * Needs markConnectedTiles first. The snapshot is taken before any change so that undo
     * restores the whole group; pos then gets twice its weight and the score grows by its square:
     * merging 8s makes a 16 and adds 64.
     */
    public void setMergeTile(Point pos){
        pushStatus(new GameStatus(this));
        mergePoint = pos;
        int priorWeight = getWeight(pos);
        ArrayList<Tile> selectedTiles = priorSelectedTiles(pos);
        for (int i = 0; i < selectedTiles.size(); i++) {
            Tile tile = selectedTiles.get(i);
            setWeight(tile.realPos,0);
		}
        int newValue = priorWeight << 1;
        setWeight(pos,newValue);
        mScore+= priorWeight*priorWeight;
        if (mScore > mHighest)
            mHighest = mScore;
    }

    public int getRandomValue(){
        int index = (int)(Math.random()*mRandomList.length);
        return 2<<mRandomList[index];
    }

}
