/*
 * Sends an order: args give a string, an int, a second string and a detail text. The detail text
 * is turned into order lines by parseDetail before all four values go to sendOrder. Any failure is
 * logged and the call returns null.
 */
package jp.melviria.tracking.android.flash;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.entity.AdStoreOrderDetail;
import jp.melviria.tracking.android.utils.Logger;

public class OrderFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		// ログフラグ初期化
		Logger.loadEnabledFromMeta(context.getActivity().getApplicationContext());

		// parseDetail runs while the arguments are built, so a malformed detail throws before
		// sendOrder and nothing is sent.
		try {
			// orderのデータ送信
			AdStoreConnector.sendOrder(
					context.getActivity().getApplicationContext(),
					args[0].getAsString(),
					args[1].getAsInt(),
					args[2].getAsString(),
					this.parseDetail(args[3].getAsString())
			);
		} catch (Exception e) {
			// エラーログ出力
			Logger.error(Service.name.getValue() + " Order", "orderのデータ送信が失敗しました", e);
		}

		return null;
	}

	protected final AdStoreOrderDetail parseDetail(String detail) {

		// Each brace group is one line and text outside braces is skipped, so
		// {A1,Tea,2.5,2,5.0}{B2,Cup,1,1,1} yields two lines.
		Pattern pattern = Pattern.compile("\\{([^}]+)\\}");
		Matcher matcher = pattern.matcher(detail);

		AdStoreOrderDetail orderDetail = new AdStoreOrderDetail();

		while (matcher.find()) {
			// Needs at least five fields in the order code, name, unit price, quantity, subtotal,
			// and extra fields are ignored. Fewer fields or a quantity like 2.0 throw.
			String[] line = matcher.group(1).split(",");
			orderDetail.addLine(
					line[0],
					line[1],
					Double.valueOf(line[2]),
					Integer.valueOf(line[3]),
					Double.valueOf(line[4])
			);
		}

		return orderDetail;
	}

}
