/*
 * Stand-in for Alipay's pay call (the Alipay client SDK, which is not part of this project and
 * cannot be had here). ExternalPartner hands it the order text on a background thread and shows
 * the answer. It never takes money: it always answers "unpaid".
 *
 * Answer format (this stand-in's own): "status=PAID;memo=..." or "status=UNPAID;memo=...".
 */
package alipay.standin;

public class AlipayStandIn {

	public static final String STATUS_PAID = "PAID";
	public static final String STATUS_UNPAID = "UNPAID";

	/**
	 * @param orderInfo the order text built by ExternalPartner
	 * @return the answer text, see the class comment
	 */
	public static String pay(String orderInfo) {
		return "status=" + STATUS_UNPAID + ";memo=支付未完成";
	}
}
