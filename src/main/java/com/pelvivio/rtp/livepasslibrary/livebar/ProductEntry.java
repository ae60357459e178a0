package com.pelvivio.rtp.livepasslibrary.livebar;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.AccessProduct;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the profile's product pager: the customer it belongs to, the pass code shown as a
 * barcode, its header text and, for the signed-in user, the prepaid access products.
 */
public class ProductEntry implements Serializable {

    private static final long serialVersionUID = -6253367125830211482L;

    private Integer customerId;
    private String productCode;
    private String productHeader;
    private List<AccessProduct> products;

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductHeader() {
        return productHeader;
    }

    public void setProductHeader(String productHeader) {
        this.productHeader = productHeader;
    }

    public List<AccessProduct> getProducts() {
        return products;
    }

    public void setProducts(List<AccessProduct> products) {
        this.products = products;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", customerId=" + customerId + ", productCode=" + productCode
                + ", productHeader=" + productHeader + ", products=" + products;
    }
}
