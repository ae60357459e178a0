/*
 * A KsoapVector of Transaction objects: each element is named Transaction, has an empty namespace
 * and is read as a Transaction.
 */
package com.pelmeno.ecommerce.ksoap.response;

import com.pelmeno.ecommerce.ksoap.KsoapVector;

import org.ksoap2.serialization.PropertyInfo;

public class Transactions extends KsoapVector<Transaction> {

	private static final long serialVersionUID = 0L;


	@Override
	public void setElementPropertyInfo(PropertyInfo info) {
		info.type = Transaction.class;
		info.name = "Transaction";
		info.namespace = "";
	}
	
}
