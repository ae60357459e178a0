/*
 * Plain mutable holder for guest purchase input. Every field starts null and is filled through its
 * setter, and ProductPurchaseObject extends it with a token id and authorizations.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce;

import com.pelmeno.ecommerce.ksoap.response.Product;

import java.util.Date;

/**
 * Input of a guest purchase (GuestPurchaseTask): the card typed in, billing postal code, e-mail,
 * the product and the session cookies. It is handed back to the delegate with the result.
 */
public class GuestPurchaseObject {

	private String nameOnCreditCard;
	/**
	 * The card number is kept as text, so leading zeros and any separators survive unchanged.
	 */
	private String creditCardNumber;
	/**
	 * This is a full Date, so whoever sends it decides which parts of it, such as month and year,
	 * are used.
	 */
	private Date creditCardExpirationDate;
	/**
	 * The CVV is kept as text so that a leading zero is not lost.
	 */
	private String creditCardCvv;
	private String postalCode;
	private String email;
	/**
	 * This is the ksoap response Product, so the purchase carries the product object itself rather
	 * than just a code.
	 */
	private Product product;
	/**
	 * The cookies are kept as a single string, in whatever form the caller stored them.
	 */
	private String cookies;

	public String getNameOnCreditCard() {
		return nameOnCreditCard;
	}

	public void setNameOnCreditCard(String nameOnCreditCard) {
		this.nameOnCreditCard = nameOnCreditCard;
	}

	public String getCreditCardNumber() {
		return creditCardNumber;
	}

	public void setCreditCardNumber(String creditCardNumber) {
		this.creditCardNumber = creditCardNumber;
	}

	public Date getCreditCardExpirationDate() {
		return creditCardExpirationDate;
	}

	public void setCreditCardExpirationDate(Date creditCardExpirationDate) {
		this.creditCardExpirationDate = creditCardExpirationDate;
	}

	public String getCreditCardCvv() {
		return creditCardCvv;
	}

	public void setCreditCardCvv(String creditCardCvv) {
		this.creditCardCvv = creditCardCvv;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public String getCookies() {
		return cookies;
	}

	public void setCookies(String cookies) {
		this.cookies = cookies;
	}
}
