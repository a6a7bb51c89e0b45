/*
 * Shows a full-screen dialog that lists bomb bundles and runs an Alipay purchase when a bundle's
 * buy button is pressed. onCreate fills the list from RemoteManager.shopItems and hides the free
 * button in verifying mode. Each row's buy button carries its ShopBombItem as a tag and sends
 * clicks to the dialog's onClick. onClickPay works on a background thread: it records a TradeInfo,
 * builds the order string, posts it to a signing service, calls the Alipay SDK and passes the
 * result string to mHandler. The handler runs on the thread that created the dialog; it refreshes
 * the hint and shows the result as a toast.
 */
package com.norromex.tencube;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.norromex.Ubhrkk;
import com.norromex.tencube.alipay.Base64;
import com.norromex.tencube.alipay.ShopBombItem;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ShopDialog extends Dialog implements android.view.View.OnClickListener{
	Context _context;
	Button _freeGoldBtn;
	ListView _itemList;
	TextView _hintText;
	/**
	 * Message code sent from the pay thread to mHandler.
	 */
	private static final int RQF_PAY = 1;
	
	public ShopDialog(Context context, GameManager gameManager) {
		super(context);
		this._context = context;
		this._gameManager = gameManager;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_dialog);
		// A transparent background and a MATCH_PARENT layout let the shop layout fill the whole
		// screen instead of the default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		_itemList = (ListView)findViewById(R.id.listItems);
		ItemAdapter adapter = new ItemAdapter(RemoteManager.sharedManager().shopItems());
		_itemList.setAdapter(adapter);
		_hintText = (TextView)findViewById(R.id.shop_hint);
		_hintText.setText(getHint());
		_freeGoldBtn = (Button)findViewById(R.id.btn_free);
		// Hidden only in verifying mode, which matches the shorter hint that getHint returns.
		_freeGoldBtn.setVisibility(RemoteManager.sharedManager().specialMarketVerifying() ? View.GONE :View.VISIBLE);
		View.OnClickListener l = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Ubhrkk.showOffers(_context);
			}
		};
		_freeGoldBtn.setOnClickListener(l);
		Button backBtn = (Button)findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Adapts a list of ShopBombItem to rows of count, price and buy button; the list is used as
	 * given, not copied.
	 */
	public class ItemAdapter extends BaseAdapter {
		
	    private List<ShopBombItem> shopItems;
	    public ItemAdapter(List<ShopBombItem> shopItems) {
	        this.shopItems = shopItems;
	    }

	    public void setData(List<ShopBombItem> shopItems){
	        this.shopItems = shopItems;
	        notifyDataSetChanged();
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {	    	
	    	// convertView is reused when supplied, so every text, the listener and the tag are set
	    	// again for each position.
	    	ShopBombItem cur = this.shopItems.get(position);
	        View listItem = convertView;
	        if (listItem == null) {
	            LayoutInflater mInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            listItem = mInflater.inflate(R.layout.shop_item, null);
	        }
	        TextView label = (TextView)listItem.findViewById(R.id.label);
	        TextView label2 = (TextView)listItem.findViewById(R.id.label2);
	        Button buy = (Button)listItem.findViewById(R.id.btn_buy);
	        label.setText(String.format("× %d个", cur.num));
	        label2.setText(String.format("￥%.2f", cur.price));
	        // A one-bomb bundle gets an extra price label; none of the five items from
	        // RemoteManager.shopItems has num 1.
	        if (cur.num == 1) label2.setText(String.format("(体验价)￥%.2f", cur.price));
	        buy.setOnClickListener(ShopDialog.this);
	        // The tag is how onClick learns which bundle was chosen.
	        buy.setTag(cur);
	        return listItem;
	    }

	    @Override
	    public int getCount() {
	        return this.shopItems.size();
	    }

	    @Override
	    public String getItem(int position) {
	        // Returns the item's hash code as text rather than the item.
	        return this.shopItems.get(position).hashCode()+"";
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from views without a ShopBombItem tag are ignored.
		if (v.getTag() instanceof ShopBombItem){
			final ShopBombItem shopItem = (ShopBombItem)v.getTag();
			onClickPay(shopItem);
		}
	}
	
	public void onClickPay(final ShopBombItem shopItem){
		try {
			// The network calls and the SDK pay call run on this thread rather than on the UI
			// thread.
			Thread payThread = new Thread(){
				@Override
				public void run(){
					// 订单
					final TradeInfo tradeInfo = new TradeInfo(getOutTradeNo(), shopItem.num, 0);
					// The trade is handed to TradeInfo.addTradeInfo before signing or paying, so
					// it is recorded even when later steps fail.
					TradeInfo.addTradeInfo(tradeInfo);
					String orderInfo = getNewOrderInfo(shopItem, tradeInfo);
					// 签名
			    	HttpClient httpclient = new DefaultHttpClient();
			    	HttpPost httppost = new HttpPost("http://show.example/service/alipay/sign");
					HttpResponse response = null;
					try {
				        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				        // The Base64 order text is split at half its length and hashed as
				        // MD5(MD5(first half) + second half). For 10 characters the halves are 0–4
				        // and 5–9; an odd length puts the extra character in the second half.
				        String orderEncode = Base64.encode(orderInfo.getBytes("UTF-8"));
				        String orderEncode1 = orderEncode.substring(0, orderEncode.length() / 2);
				        String orderEncode2 = orderEncode.substring(orderEncode.length() / 2, orderEncode.length());
				        String signEncode = Const.MD5(Const.MD5(orderEncode1) + orderEncode2);
				        nameValuePairs.add(new BasicNameValuePair("data", orderEncode));
				        nameValuePairs.add(new BasicNameValuePair("sign", signEncode));
				        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					    // A failed request leaves response null; the next block then fails as
					    // well, and sign stays empty.
					    response = httpclient.execute(httppost);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					String sign = "";
					try {
						sign = EntityUtils.toString(response.getEntity());
					} catch (Throwable e) {
						e.printStackTrace();
					}
		            // 仅需对sign 做URL编码
					sign = URLEncoder.encode(sign);
					// 完整的符合支付宝参数规范的订单信息
					final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
							+ getSignType();
					Log.i("ExternalPartner", "start pay");
					String result = new AliPay(_context).pay(payInfo);
					// Only a result containing status 9000 reports the trade to the server; every
					// result, paid or not, still goes to mHandler.
					if (result.contains("resultStatus={9000}")) {
						TradeInfo.sendTradeInfoToServer(tradeInfo, false);
					}
					// Views must not be changed from this thread, so the result is queued as obj
					// for the handler's thread.
					mHandler.obtainMessage(RQF_PAY, result).sendToTarget();
				}
			};
			payThread.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	private String getOutTradeNo() {
		// Takes month, day, hour, minute and second (10 digits), appends the absolute value of a
		// random int and keeps the first 15 characters. For example, 0612153045 plus 123456789
		// gives 061215304512345.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date); 
		Random r = new Random();
		key = key + Math.abs(r.nextInt());
		return key.substring(0, 15);
	}
	
	/**
	 * Builds Alipay's key="value" pairs joined by &, with each value in double quotes; a price of
	 * 2.99 gives total_fee="2.99".
	 */
	private String getNewOrderInfo(ShopBombItem shopItem, TradeInfo tradeInfo) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append("YOUR_ALIPAY_PARTNER_ID");
		sb.append("\"&out_trade_no=\"");
		sb.append(tradeInfo.tradeNum);
		sb.append("\"&subject=\"");
		sb.append("购买"+shopItem.num+"个炸弹");
		sb.append("\"&body=\"");
		sb.append("购买"+shopItem.num+"个炸弹");
		sb.append("\"&total_fee=\"");
		sb.append(String.format("%.2f", shopItem.price));
		sb.append("\"&notify_url=\"");
		// 网址需要做URL编码
		sb.append(URLEncoder.encode("http://show.example/service/alipay/notify_url"));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append("seller@show.example");
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");
		return new String(sb);
	}
	
	private String getHint(){
		// Verifying mode shows only the bomb count; the other text also mentions paying and the
		// free button.
		if (RemoteManager.sharedManager().specialMarketVerifying()){
			return String.format("提示:  您还剩 %d 个炸弹", UIApplication.getBombNum());
		}
		return String.format("提示:  您还剩 %d 个炸弹，可选择支付宝购买或点击右上角免费获取炸弹哦~", UIApplication.getBombNum());
	}
	
	/**
	 * Does nothing before onCreate has found the views; otherwise rebuilds the adapter from a
	 * fresh copy of the shop items.
	 */
	public void refresh(){
		if (_hintText != null && _itemList != null){
			_hintText.setText(getHint());
			ItemAdapter adapter = new ItemAdapter(RemoteManager.sharedManager().shopItems());
			_itemList.setAdapter(adapter);
		}
	}

    /**
     * A Handler made with no looper argument binds to the constructing thread, usually the UI
     * thread, so the pay result is handled where views may change.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	        	case RQF_PAY:
	        	{
	        		if (_hintText != null){
	        			_hintText.setText(getHint());
	        		}
	    			String str = (String)msg.obj;
	    			Toast.makeText(_context, str, Toast.LENGTH_SHORT).show();
	        	}
	        	break;
            }
        }
    };
    
    GameManager _gameManager;
}
