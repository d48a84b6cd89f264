/*
 * Lists the purchasable coin packages and starts a payment when one is tapped. Construction calls
 * loadData, which fills coinData with only the products whose type is "coin". On the google
 * channel they arrive asynchronously from GoogleCoinManager while a loading dialog shows;
 * otherwise they are read at once from the cached Config. onBindViewHolder stores each row's
 * position as the view's tag, and the click listener set in onCreateViewHolder reads that tag back
 * to call takePayDialog. takePayDialog hands the chosen product to PayUtil.selectPay, and the
 * optional SVGA view plays an animation when the payment callback runs.
 */
package com.zalrorel.winkchat.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.DialogUtilKtKt;
import com.zalrorel.winkchat.utils.PayUtil;
import com.zalrorel.winkchat.utils.UpdateUtil;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.utils.google.GoogleCoinManager;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

@Deprecated
public class MatchCoinAdapter extends RecyclerView.Adapter<MatchCoinAdapter.ViewHolder> {
    private Context context;
    private List<Config.result.AndroidProductsBean> coinData;
    /**
     * Value forwarded to PayUtil.selectPay; takePayDialog turns 0 into 6 before sending it.
     */
    private int mId;
    /**
     * Null when the two-argument constructor is used, in which case the payment callback plays no
     * animation.
     */
    private SVGAImageView svgaView;


    public MatchCoinAdapter(Context context, int matchId) {
        this.mId = matchId;
        this.context = context;
        loadData();
    }

    public MatchCoinAdapter(Context context, int matchId, SVGAImageView svgaView) {
        this.mId = matchId;
        this.context = context;
        this.svgaView = svgaView;
        loadData();
    }

    private void loadData() {
        // The list is created before the asynchronous request, so getItemCount reports 0 until the
        // callback fills this same list and calls notifyDataSetChanged.
        coinData = new ArrayList<>();
        if ("google".equals(UpdateUtil.getChannel())) {
            DialogUtilKtKt.showLoading(AppManager.getAppManager().currentActivity());
            GoogleCoinManager.INSTANCE.getCoinList(new Function1<ArrayList<Config.result.AndroidProductsBean>, Unit>() {
                @Override
                public Unit invoke(ArrayList<Config.result.AndroidProductsBean> bean) {
                    // The dialog is dismissed and the adapter notified even when the result is
                    // null, which leaves the list empty.
                    DialogUtilKtKt.dismissLoading();
                    if (bean != null) {
                        for (int i = 0; i < bean.size(); i++) {
                            if (bean.get(i).getType() != null) {
                                if ("coin".equals(bean.get(i).getType())) {
                                    coinData.add(bean.get(i));
                                }
                            }
                        }
                    }
                    notifyDataSetChanged();
                    return Unit.INSTANCE;
                }
            });
        } else {
            // This branch runs inside the constructor, so no notify call is needed before the
            // RecyclerView first asks for items.
            if (Config.getConfig() != null && Config.getConfig().getResult() != null) {
                List<Config.result.AndroidProductsBean> bean = Config.getConfig().getResult().getAndroid_products();
                for (int i = 0; i < bean.size(); i++) {
                    if (bean.get(i).getType() != null) {
                        if ("coin".equals(bean.get(i).getType())) {
                            coinData.add(bean.get(i));
                        }
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public MatchCoinAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.buycoin_item, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the adapter position written in onBindViewHolder, so a row must have
                // been bound before a tap on it can resolve a product.
                takePayDialog((Integer) view.getTag());
            }
        });
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MatchCoinAdapter.ViewHolder holder, int position) {
        holder.tv1.setText(coinData.get(position).getCoin());
        // The google channel shows the price as given; other channels prefix it with ¥, so a price
        // of 6 becomes ¥6.
        holder.tv2.setText((("google".equals(UpdateUtil.getChannel())) ? "" : "¥") + coinData.get(position).getPrice());
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return coinData == null ? 0 : coinData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv1;
        TextView tv2;

        public ViewHolder(View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(com.zalrorel.winkchat.store2.R.id.tv1);
            tv2 = itemView.findViewById(com.zalrorel.winkchat.store2.R.id.tv2);
        }
    }

    private void takePayDialog(int position) {
        // The replacement is stored in the field, so later taps send 6 as well.
        if (mId == 0) {
            mId = 6;
        }
        int num = 0;
        try {
            num = Integer.parseInt(coinData.get(position).getCoin());
        } catch (Exception e) {
            // a non-numeric coin amount keeps 0
        }
        // The context is cast to Activity, so the adapter must be built with an Activity, or this
        // throws ClassCastException on the first tap.
        PayUtil.INSTANCE.selectPay((Activity) context, coinData.get(position).getId(), coinData.get(position).getCoin(), coinData.get(position).getPrice(), true, mId,
                "", "", 0, 0,0,num, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // When PayUtil invokes this callback, the animation named chongzhi1 plays
                        // only if an SVGA view was supplied.
                        if(svgaView != null){
                            ViewExtendFunKt.showSvga(svgaView,"chongzhi1");
                        }
                        return Unit.INSTANCE;
                    }
                });
    }
}
