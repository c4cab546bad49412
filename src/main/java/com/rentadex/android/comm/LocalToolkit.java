package com.rentadex.android.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.rentadex.android.R;
import com.rentadex.android.data.HotelListItem;
import com.rentadex.android.data.ReservationDetail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocalToolkit 
{
	// Get alipay order info
	public static String getOrderInfo(Context context, ReservationDetail order) 
	{
		String strSeller = "YOUR_ALIPAY_PARTNER_ID";
		
		// Built as key="value" pairs joined by '&' in a fixed order. getSignType and getCharset
		// return pairs of the same form.
		String strOrderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

		// 签约卖家支付宝账号
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + strSeller + "\"";

		// 商户订单号
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + "\"" + order.resID + "\"";

		// 商品名称
		strOrderInfo += "&";
		strOrderInfo += "subject=" + "\"" + order.getSubStr() + "\"";

		// 商品详情
		strOrderInfo += "&";
		strOrderInfo += "body=" + "\"" + order.getBodyStr() + "\"";

		// 商品金额
		strOrderInfo += "&";
		strOrderInfo += "total_fee=" + "\"" + order.getTotalPrice() + "\"";

		// 服务器异步通知页面路径
		strOrderInfo += "&";
		strOrderInfo += "notify_url=" + "\"" + CommToolkit.getAlipayConfirmUrl(""+order.resID, 
				DataSingleton.getPhoneNum(context), DataSingleton.getCode(context), "sign") + "\"";

		return strOrderInfo;
	}
	
	// Get the sign_type we use. 获取签名方式
	public static String getSignType() 
	{
		return "sign_type=\"RSA\"";
	}

	// Get charset.
	public static String getCharset() 
	{
		return "charset=\"utf-8\"";
	}
	
	public static boolean isValidPhoneNum(String strNum)
	{
		if (strNum == null || strNum.length() == 0)
			return false;
		
		// Only digits, '+' and '-'
		if (!strNum.matches("^[0-9+-]*$"))
			return false;
		
		// At least 11 characters are needed, and '+' and '-' count toward the length. An 11-digit
		// number passes, while a 10-digit number fails.
		if (strNum.length() <= 10)
			return false;
		
		return true;
	}
	
	public static void splitStrings(String src, ArrayList<String> tar)
	{
		if (tar != null)
		{
			tar.clear();
			// A null or empty src leaves tar empty.
			if (src == null || src.length() == 0)
				return;

			String[] strs = src.split("\\|");
			for (int i=0; i<strs.length; i++)
			{
				if (strs[i] != null && strs[i].length() > 0)
					tar.add(strs[i]);
			}
		}
	}
	
	/**
	 * Appends two fixed sample orders, one paid and one unpaid. The list is not cleared first.
	 */
	public static void loadOrderList(Context context, ArrayList<ReservationDetail> orders)
	{
		ReservationDetail order;
		
		order = new ReservationDetail();
		order.hotelName = "示例酒店";
		order.hotelAddr = "示例市示例区示例路1号";
		order.guestNum = 2;
		order.mArrDate = "2012-01-10";
		order.mDepDate = "2012-01-11";
		order.mContactName = "张三";
		order.mContactPhone = "13800138000";
		order.mGuestNames.add("张三");
		order.mGuestNames.add("李四");
		order.mLat = 26.08819968677507;
		order.mLng = 119.31508541107178;
		order.mPrice = 0.01f;
		order.mRoomNum = 1;
		order.resID = 1000001;
		order.roomType = "高级间";
		order.mStatus = ReservationDetail.STATUS_PAIED;
		orders.add(order);
		
		order = new ReservationDetail();
		order.hotelName = "示例酒店";
		order.hotelAddr = "示例市示例区示例路1号";
		order.guestNum = 1;
		order.mArrDate = "2012-01-11";
		order.mDepDate = "2012-01-12";
		order.mContactName = "张三";
		order.mContactPhone = "13800138000";
		order.mGuestNames.add("张三");
		order.mLat = 26.08819968677507;
		order.mLng = 119.31508541107178;
		order.mPrice = 0.01f;
		order.mRoomNum = 1;
		order.resID = 1000002;
		order.roomType = "高级间";
		order.mStatus = ReservationDetail.STATUS_UNPAIED;
		orders.add(order);
		
	}
	

	/**
	 * Makes up to 5 attempts and pauses 1 s after every failure, including the last one. Five
	 * failures block for about 5 s plus network time and then return null. Blocks the caller.
	 */
	public static Drawable GetDrawableFromURL(String str_Url)   
	{   
		 if (str_Url == null || str_Url.length() == 0)
			 return null;
		 
		 BitmapDrawable bmpDraw = null;
		 
		 // Try to make requests more stable
		 for (int k=0; k<5; k++)
		 {
			 
		     bmpDraw = null;
		     BufferedInputStream in = null;
		     
			 try 
			 {   
				 URL myURL = new URL(str_Url);   
				 
				 final int IO_BUFFER_SIZE = 1024 * 1024;
				 
				 // Read in.
				 in = new BufferedInputStream(myURL.openStream(), IO_BUFFER_SIZE);
				 ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				 BufferedOutputStream out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
				 copy(in, out);
				 out.flush();
				 
				 // Turn to drawable.
				 final byte[] data = dataStream.toByteArray();
				 Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				 // Bytes that are no image count as a failed try.
				 if (bitmap != null)
					 bmpDraw = new BitmapDrawable(bitmap);
			 } 
			 catch (Exception e)
			 {
			 } 
			 finally
			 {
				 try {
					 if (in != null)
						 in.close();
				 } catch (IOException e) {
				 }
			 }
			 
			 if (bmpDraw != null)
				 return bmpDraw;
			 
			 try {
				 Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 }
		 
		 return bmpDraw; 
	}  

	private static void copy(BufferedInputStream in, BufferedOutputStream out) throws IOException 
	{
		byte[] buff = new byte[32768];
		int l;
		// Copies until read returns -1 at end of stream.
		while ((l = in.read(buff)) > 0)
			out.write(buff, 0, l);
	}
	
	private static class HotelKeyComparator implements Comparator<HotelListItem>
	{
		@Override
		public int compare(HotelListItem lhs, HotelListItem rhs) 
		{
			// Sorts ascending by key. Floats are compared explicitly because casting a subtraction
			// to int would turn differences below 1 into a tie.
			return lhs.key < rhs.key ? -1 : (lhs.key > rhs.key ? 1 : 0);
		}
	}
	
	/**
	 * Sorts the hotel list by the given sort type (distance from user location, star or price).
	 * @param hotels	The list to be sorted.
	 * @return The result list.
	 */
	public static ArrayList<HotelListItem> sortHotels(ArrayList<HotelListItem> hotels, int sortType, Location loc)
	{
		final int DEFAULT = 0;
		final int DISTANCE = 1;
		final int STAR = 2;
		final int PRICE_DES = 3;
		final int PRICE_ASC = 4;
		
		// The list is sorted in place and the same object is returned. DEFAULT, and DISTANCE
		// without a location, leave the order unchanged.
		if (sortType == DEFAULT || (sortType == DISTANCE && loc == null))
			return hotels;
		
		int cnt = hotels.size();
		for (int i=0; i<cnt; i++)
		{
			HotelListItem hli = hotels.get(i);
			
			if (sortType == DISTANCE)
			{
				// A hotel with either coordinate at 0 gets key 9999999 m, so it sorts after every
				// real distance.
				if (hli.mInfo.mLat == 0.0 || hli.mInfo.mLng == 0.0)
					hli.key = 9999999.0f;
				else
				{
					float[] results = new float[1];
					Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), hli.mInfo.mLat, hli.mInfo.mLng, results);
					hli.key = results[0];
				}
			}
			else if (sortType == STAR)
			{
				hli.key = hli.mInfo.mStar;
			}
			else if (sortType == PRICE_DES)
			{
				// Negating the price makes the ascending sort put the highest price first: prices
				// 100 and 300 give keys -100 and -300, so the order is 300 then 100.
				hli.key = -hli.mInfo.mPrice;
			}
			else if (sortType == PRICE_ASC)
			{
				hli.key = hli.mInfo.mPrice;
			}
		}
		
		Collections.sort(hotels, new HotelKeyComparator());
		
		return hotels;
	}
	
	/**
	 * Filter the passed in hotels with given filter conditions.
	 * @param hotels	The hotels to be filtered.
	 * @param filterStar	Filter star. 0 if no star apply.
	 * @param filterBreakfast Filter breakfast. 0-no apply. 1-apply.
	 * @param filterWifi	Filter wifi. 0-no apply. 1-apply.
	 * @return The filtered result. A new list unless no filter applies.
	 */
	public static ArrayList<HotelListItem> filterHotels(ArrayList<HotelListItem> hotels, int filterStar, int filterBreakfast, int filterWifi)
	{
		// With no filter the same list object is returned. Otherwise a new list is built that
		// shares the items.
		if (filterStar == 0 && filterBreakfast == 0 && filterWifi == 0)
			return hotels;
		
		ArrayList<HotelListItem> res = new ArrayList<HotelListItem>();
		
		int cnt = hotels.size();
		for (int i=0; i<cnt; i++)
		{
			HotelListItem hli = hotels.get(i);
			if (qualifiesFilter(hli, filterStar, filterBreakfast, filterWifi))
				res.add(hli);
		}
		
		return res;
	}
	
	/**
	 * Whether the hotel qualifies the given filter conditions.
	 * @param hli	Hotel to be filtered.
	 * @param filterStar	Filter star. 0 if no star apply.
	 * @param filterB Filter breakfast. 0-no apply. 1-apply.
	 * @param filterW Filter wifi. 0-no apply. 1-apply.
	 * @return true-applies. false-doesn't apply.
	 */
	private static boolean qualifiesFilter(HotelListItem hli, int filterStar, int filterB, int filterW)
	{
		// Filter star
		if (filterStar != 0 && hli.mInfo.mStar != (filterStar+1))
			return false;
		
		// Filter breakfast and wifi
		boolean hasB = false;
		boolean hasW = false;
		int cnt = hli.mInfo.mRooms.size();
		// Breakfast or wifi counts as present if any room offers it. A hotel with no rooms fails
		// any active breakfast or wifi filter.
		for (int i=0; i<cnt; i++)
		{
			if (hli.mInfo.mRooms.get(i).hasBreakfast == 1)
				hasB = true;
			if (hli.mInfo.mRooms.get(i).hasWifi == 1)
				hasW = true;
		}
		
		if (filterB > 0 && !hasB)
			return false;
		if (filterW > 0 && !hasW)
			return false;
		
		return true;
	}
	
	public static String getDistanceStr(Context context, double hotelLat, double hotelLng, Location loc)
	{
		// Only both coordinates being 0 counts as unknown here.
		if (hotelLat == 0.0 && hotelLng == 0.0)
		{
			return context.getString(R.string.distance_unknown);
		}
		else if (loc == null)
		{
			return context.getString(R.string.distance_unknown);
		}
		else
		{
			float[] results = new float[3];
			Location.distanceBetween(hotelLat, hotelLng, 
					loc.getLatitude(), loc.getLongitude(), results);
			
			// Converts metres to km with one decimal, so 1234 m shows as 1.2. The decimal
			// separator follows the default locale.
			return String.format("距离 %.1f km", results[0]/1000.0);
		}
	}
	
	public static float getDistance(double hotelLat, double hotelLng, Location loc)
	{
		// -1 means the distance is unknown, because the hotel has no coordinates or there is no
		// location.
		float distance = -1;
		if (hotelLat == 0.0 && hotelLng == 0.0)
		{
			
		}
		else if (loc == null)
		{
			
		}
		else
		{
			float[] results = new float[3];
			Location.distanceBetween(hotelLat, hotelLng, 
					loc.getLatitude(), loc.getLongitude(), results);
			
			distance = results[0];
		}
		
		return distance;
	}
}
