/*
 * Keeps the whole local game of DominoBoardView and overrides only the prefix under which finished
 * games are counted, so tournament results stay apart from ordinary local ones.
 */
package com.dralavo.dominoes;

import android.content.Context;

/**
 * The tournament board: the local game of DominoBoardView, whose finished games count under the
 * tournament keys of the "stats" preferences ("tournament_games_played_<difficulty>" and
 * "tournament_victories_<difficulty>"), which StatisticsActivity, AchievementsActivity and
 * AchievementTracker read.
 */
public class DominoBoardView2 extends DominoBoardView {

    public DominoBoardView2(Context context) {
        super(context);
    }

    @Override
    protected String statsKeyPrefix() {
        return "tournament_";
    }
}
