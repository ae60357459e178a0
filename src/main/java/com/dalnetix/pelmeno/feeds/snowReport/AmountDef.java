/*
 * Holds a snow amount read as a string attribute. getAmount parses it into a Double once it
 * succeeds and caches it in dAmount. A null result is not cached, so a failed parse is retried on
 * each call.
 */
package com.dalnetix.pelmeno.feeds.snowReport;

import org.simpleframework.xml.Attribute;

public class AmountDef {

	@Attribute(required = true)
	protected String amount;
	private Double dAmount = null;

	@Override
	public String toString() {
		String s = this.getClass().getSimpleName() + " [amount=";
		s += this.amount + "]\n";
		return s;
	}

	public Double getAmount() {
		if (dAmount == null)
			dAmount = convert(this.amount);
		return dAmount;
	}

	/**
	 * Trims the string, then drops trailing non-digit characters. Example: " 12.5 cm " becomes
	 * "12.5" and gives 12.5. "cm" becomes empty and gives null. If the remaining text is still not
	 * a number, the NumberFormatException is printed and null is returned.
	 */
	private Double convert(String amount2) {
		Double result = null;
		if (amount2 == null)
			return result;
		// remove surrounding spaces, then any non-digit characters from the end of the string
		amount2 = amount2.trim();
		StringBuffer sb = new StringBuffer(amount2);
		for (int i = sb.length() - 1; (sb.length() > 0 && i >= 0 && !Character.isDigit(sb.charAt(i))); i--) {
			sb.deleteCharAt(i);
		}
		if (sb.length() == 0)
			return result;
		String s = sb.toString();
		try {
			result = new Double(s);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}
}
