/*
 * Holds the single child element of a SOAP Body. Simple XML chooses the Java class by that
 * element's name, so callers get a Content and check its type or getStatusCode to tell a Fault
 * from a successful operation response.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.fault.Fault;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.AuthenticateResponse;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.CompleteProductPurchaseResponse;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.CompleteProductPurchaseWithCustomerReturnResponse;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.RetrievePrepaidAccessProductsResponse;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.user.RetrieveUserInfoResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;

public class Body {
	/**
	 * Each name must match the element name the service returns; supporting a new operation's
	 * response means adding an entry here with a class that implements Content.
	 */
	@ElementUnion({ 
		@Element(name = "Fault", type = Fault.class),
		@Element(name = "RetrieveUserInfoResponse", type = RetrieveUserInfoResponse.class),
		@Element(name = "RetrievePrepaidAccessProductsResponse", type = RetrievePrepaidAccessProductsResponse.class),
		@Element(name = "CompleteProductPurchaseWithCustomerReturnResponse", type = CompleteProductPurchaseWithCustomerReturnResponse.class),
		@Element(name = "AuthenticateResponse", type = AuthenticateResponse.class),
		@Element(name = "CompleteProductPurchaseResponse", type = CompleteProductPurchaseResponse.class),
		})
	private Content responseCase; 
	
	public void setContent(Content responseCase) {
		this.responseCase = responseCase;
	}
	public Content getContent() {
		return responseCase;
	}
}
