/*
 * Picks one tip string at random for display, weighting each tip. Four tips are always added with
 * weight 1; extra tips depend on market availability, purchase state, remote flags and whether the
 * "majiang" theme is owned. Each tip then gets a running total of the weights in `floor`, and one
 * random draw below the grand total selects the tip whose range contains it.
 */
package com.norromex.tencube;

import java.util.ArrayList;
import java.util.Random;

public class HintWords {
	public static class Hint {
		public String info;
		public int weight;
		/**
		 * Running total of weights up to and including this hint, filled in by getHint; it stays 0
		 * until then.
		 */
		public int floor = 0;

		public Hint(String info, int weight) {
			this.info = info;
			this.weight = weight;
		}
	}

	public static String getHint() {
		String info = "";
		ArrayList<Hint> hints = new ArrayList<Hint>();
		hints.add(new Hint("小提示: 使用「炸弹」，即可炸掉你不想要的块！", 1));
		hints.add(new Hint("小提示: 努力登上排行榜吧，您的大名可以让所有人膜拜!", 1));
		hints.add(new Hint("小提示: 玩低分也是需要技巧的，分数足够低即可登上「囧排行」哦~",1));
		hints.add(new Hint("小提示: 合成2048+，即可获得炸弹奖励~", 1));

		if (RemoteManager.sharedManager().marketOK()) {
			if (Const.bombBought())
				hints.add(new Hint("小提示: 您是资深用户，我们已经为您去除了广告，祝您玩得愉快 ^_^", 1));
			else {
				if (RemoteManager.sharedManager().showSpot())
				{
					if (RemoteManager.sharedManager().specialMarketVerifying())
						hints.add(new Hint("小提示: 去商店购买炸弹3个以上，即可享受去广告服务~", 10));
					else
						hints.add(new Hint("小提示: 去商店免费获取或购买炸弹3个以上，即可享受去广告服务~", 10));
				}
			}
		}
		ThemeType mjt = ThemeType.getThemeTypeByName("majiang");
		if (!mjt.isFreeOrBought())
			hints.add(new Hint("小提示: 见过「麻将主题」吗？点击右下角菜单，去主题中瞧瞧吧~", 3));

		// Because four weight-1 hints are always present, `weights` is at least 4, so nextInt
		// never gets zero.
		int weights = 0;
		for (int i = 0; i < hints.size(); i++) {
			Hint h = hints.get(i);
			weights += h.weight;
			// Example: weights 1,1,1,1,3 give floors 1,2,3,4,7, so a draw of r=5 or r=6 selects
			// the weight-3 hint.
			h.floor = weights;
		}

		Random random = new Random();
		int r = random.nextInt(weights);

		// pick the first hint whose cumulative weight exceeds r
		for (int i = 0; i < hints.size(); i++) {
			Hint h = hints.get(i);
			if (h.floor > r) {
				info = h.info;
				break;
			}
		}
		return info;
	}
}
