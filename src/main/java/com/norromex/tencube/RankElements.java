/*
 * Carries the three leaderboard lists plus, after a finished game, the player's score, zero-based
 * rank and play count to RankDialog, where gameover decides whether the player's row is shown.
 */
package com.norromex.tencube;

import java.util.List;

public class RankElements {
    public boolean gameover;

    public int myScore;
    public int curRank;
    public int gameTimes;

    public List<ScoreItem> dayItems;
    public List<ScoreItem> weekItems;
    public List<ScoreItem> jiongItems;

    /**
     * Leaderboard-only form: gameover stays false and myScore, curRank and gameTimes keep their
     * default 0.
     */
    public RankElements(List<ScoreItem> weekItems, List<ScoreItem> dayItems, List<ScoreItem> jiongItems)
    {
        this.weekItems = weekItems;
        this.dayItems = dayItems;
        this.jiongItems = jiongItems;

        gameover = false;
    }

    /**
     * Game-over form used for a notiRank reply; setting gameover true makes the day list in
     * RankDialog append the gap row and the player's row.
     */
    public RankElements(List<ScoreItem> weekItems, List<ScoreItem> dayItems, List<ScoreItem> jiongItems, int curRank,int myScore, int gameTimes)
    {
        this.weekItems = weekItems;
        this.dayItems = dayItems;
        this.jiongItems = jiongItems;

        this.curRank = curRank;
        this.myScore = myScore;
        this.gameTimes = gameTimes;

        gameover = true;
    }
}
