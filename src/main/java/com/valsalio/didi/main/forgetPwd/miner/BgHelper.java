/*
 * Sets a mining item's status label background and status icon from three of its fields: currency,
 * type and status. ChangeBg2 picks a set of six drawable ids for the item's currency code.
 * setShowImage then uses type to choose the background and a pair of icons from that set, and
 * status to choose one icon of the pair. Each call changes both views, and every drawable is
 * loaded through the context returned by MainApp.getContext().
 */
package com.valsalio.didi.main.forgetPwd.miner;

import android.widget.ImageView;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.model.MineBean;

/**
 * Has only static methods and no fields, so it keeps no state between calls.
 */
public class BgHelper {

    /**
     * The switch is on item.currency, so a null currency throws NullPointerException. The string
     * cases match exactly and are case-sensitive, so "btc" goes to the default branch. Every
     * branch passes its six ids in the order setShowImage expects: grelise join and no-join, then
     * orange join and no-join, then green join and no-join.
     */
    public static void ChangeBg2(MineBean item, TextView tvStatus, ImageView ivStatus){
        switch (item.currency){
            case "BTC":
                setShowImage(item, tvStatus, ivStatus, R.drawable.icon_mine_grelise_join_btc, R.drawable.icon_mine_grelise_no_join_btc,
                        R.drawable.icon_mine_orange_join_btc, R.drawable.icon_mine_orange_no_join_btc,
                        R.drawable.icon_mine_green_join_btc, R.drawable.icon_mine_green_no_join_btc);
                break;
            case "ETH":
                setShowImage(item, tvStatus, ivStatus, R.drawable.icon_mine_grelise_join_eth, R.drawable.icon_mine_grelise_no_join_eth,
                        R.drawable.icon_mine_orange_join_eth, R.drawable.icon_mine_orange_no_join_eth,
                        R.drawable.icon_mine_green_join_eth, R.drawable.icon_mine_green_no_join_eth);
                break;
            case "LTC":
                setShowImage(item, tvStatus, ivStatus, R.drawable.icon_mine_grelise_join_ltc, R.drawable.icon_mine_grelise_no_join_ltc,
                        R.drawable.icon_mine_orange_join_ltc, R.drawable.icon_mine_orange_no_join_ltc,
                        R.drawable.icon_mine_green_join_ltc, R.drawable.icon_mine_green_no_join_ltc);
                break;
            case "XRP":
                setShowImage(item, tvStatus, ivStatus, R.drawable.icon_mine_grelise_join_xrp, R.drawable.icon_mine_grelise_no_join_xrp,
                        R.drawable.icon_mine_orange_join_xrp, R.drawable.icon_mine_orange_no_join_xrp,
                        R.drawable.icon_mine_green_join_xrp, R.drawable.icon_mine_green_no_join_xrp);
                break;
            case "USDT":
                setShowImage(item, tvStatus, ivStatus, R.drawable.icon_mine_grelise_join_usdt, R.drawable.icon_mine_grelise_no_join_usdt,
                        R.drawable.icon_mine_orange_join_usdt, R.drawable.icon_mine_orange_no_join_usdt,
                        R.drawable.icon_mine_green_join_usdt, R.drawable.icon_mine_green_no_join_usdt);
                break;
            case "BCH":
                setShowImage(item, tvStatus, ivStatus, R.drawable.icon_mine_grelise_join_bch, R.drawable.icon_mine_grelise_no_join_bch,
                        R.drawable.icon_mine_orange_join_bch, R.drawable.icon_mine_orange_no_join_bch,
                        R.drawable.icon_mine_green_join_bch, R.drawable.icon_mine_green_no_join_bch);
                break;
            case "EOS":
                setShowImage(item, tvStatus, ivStatus, R.drawable.icon_mine_grelise_join_eos, R.drawable.icon_mine_grelise_no_join_eos,
                        R.drawable.icon_mine_orange_join_eos, R.drawable.icon_mine_orange_no_join_eos,
                        R.drawable.icon_mine_green_join_eos, R.drawable.icon_mine_green_no_join_eos);
                break;
            case "BSV":
                setShowImage(item, tvStatus, ivStatus, R.drawable.icon_mine_grelise_join_bsv, R.drawable.icon_mine_grelise_no_join_bsv,
                        R.drawable.icon_mine_orange_join_bsv, R.drawable.icon_mine_orange_no_join_bsv,
                        R.drawable.icon_mine_green_join_bsv, R.drawable.icon_mine_green_no_join_bsv);
                break;
            case "IONC":
                setShowImage(item, tvStatus, ivStatus, R.drawable.icon_mine_grelise_join_ionc, R.drawable.icon_mine_grelise_no_join_ionc,
                        R.drawable.icon_mine_orange_join_ionc, R.drawable.icon_mine_orange_no_join_ionc,
                        R.drawable.icon_mine_green_join_ionc, R.drawable.icon_mine_green_no_join_ionc);
                break;
            // UGM has no statements of its own, so it falls through and shares the GOD image set.
            case "UGM":
            case "GOD":
                setShowImage(item, tvStatus, ivStatus, R.drawable.icon_mine_grelise_join_god_or_ugm, R.drawable.icon_mine_grelise_no_join_god_or_ugm,
                        R.drawable.icon_mine_orange_join_god_or_ugm, R.drawable.icon_mine_orange_no_join_god_or_ugm,
                        R.drawable.icon_mine_green_join_god_or_ugm, R.drawable.icon_mine_green_no_join_god_or_ugm);
                break;
            case "PAHOO":
                setShowImage(item, tvStatus, ivStatus, R.drawable.icon_mine_grelise_join_pahoo, R.drawable.icon_mine_grelise_no_join_pahoo,
                        R.drawable.icon_mine_orange_join_pahoo, R.drawable.icon_mine_orange_no_join_pahoo,
                        R.drawable.icon_mine_green_join_pahoo, R.drawable.icon_mine_green_no_join_pahoo);
                break;
            // Any other currency gets plain per-colour icons, with the same image passed for both
            // status values. For these items the status has no visible effect, and only the
            // background and icon colour vary with type.
            default:
                setShowImage(item, tvStatus, ivStatus, R.drawable.icon_mine_grelise, R.drawable.icon_mine_grelise,
                        R.drawable.icon_mine_orange, R.drawable.icon_mine_orange,
                        R.drawable.icon_mine_green, R.drawable.icon_mine_green);
                break;
        }
    }

    /**
     * Type 2 selects the grelise pair and type 1 the orange pair. Every other type, including 0
     * and negative values, falls to the green branch. Within a pair, status 1 picks the join image
     * and any other status picks the no-join image. For example, type 1 with status 0 gives the
     * orange background and orangeNoJoinImg.
     */
    private static void setShowImage(MineBean item, TextView view, ImageView ivStatus, int reliseJoinImg, int reliseNoJoinImg,
                              int orangeJoinImg, int orangeNoJoinImg, int greenJoinImg, int greenNoJoinImg) {
        if (item.type == 2) {
            // The background is set on the TextView and the icon on the ImageView. The background
            // depends on type alone, while the icon depends on both type and status.
            view.setBackground(MainApp.getContext().getResources().getDrawable(R.drawable.icon_bg_relise));
            ivStatus.setImageDrawable(MainApp.getContext().getResources().getDrawable(item.status == 1 ? reliseJoinImg : reliseNoJoinImg));
        } else if (item.type == 1) {
            view.setBackground(MainApp.getContext().getResources().getDrawable(R.drawable.icon_bg_orange));
            ivStatus.setImageDrawable(MainApp.getContext().getResources().getDrawable(item.status == 1 ? orangeJoinImg : orangeNoJoinImg));
        } else {
            view.setBackground(MainApp.getContext().getResources().getDrawable(R.drawable.icon_bg_green));
            ivStatus.setImageDrawable(MainApp.getContext().getResources().getDrawable(item.status == 1 ? greenJoinImg : greenNoJoinImg));
        }
    }
}
