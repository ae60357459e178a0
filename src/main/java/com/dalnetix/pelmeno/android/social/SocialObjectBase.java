/*
 * Serializable holder for the image URLs and link shared by social objects, so they can travel as
 * Intent extras. setLink keeps hasLink in step with link, and toString lists the four fields.
 */
package com.dalnetix.pelmeno.android.social;

import java.io.Serializable;

public abstract class SocialObjectBase implements Serializable
{
    private static final long serialVersionUID = -7632805177854141756L;
    @SuppressWarnings("unused")
    private static final String TAG = "SocialObjectBase";
    String accountImageUrl = null; // user image
    String imageUrl = null; // post image
    String link = null; // can be applied to image or name (as needed)
    boolean hasLink = false;

    public String toString()
    {
        // Output looks like "SocialPost:\n{accountImageUrl:null; imageUrl:null; link:null;
        // hasLink:false}" followed by Object's class-and-hash string.
        String rval = this.getClass().getSimpleName() + ":\n{";
       
        String label[] = {"accountImageUrl", "imageUrl", "link", "hasLink"};
        Object fields[] = {accountImageUrl, imageUrl, link, hasLink};
        
        for (int ii = 0; ii < label.length; ii++)
        {
            String outTxt = label[ii] + ":" + fields[ii];
            
            if (ii > 0)
            {
                rval += "; ";
            }
            rval += outTxt;
        }
        rval += "}";
        return (rval + super.toString());
    }
    
    /**
     * A null link clears hasLink but keeps the previous link value, so getLink can still return a
     * URL while isHasLink is false.
     */
    public void setLink(String link)
    {
        if (link != null)
        {
            this.link = link;
            hasLink = true;
        }
        else hasLink = false;
    }
    
    public String getImageUrl()
    {
        return imageUrl;
    }
    
    public String getLink()
    {
        return link;
    }
    
    public boolean isHasLink()
    {
        return hasLink;
    }

    /**
     * Writes imageUrl, the same field getImageUrl returns.
     */
    public void setPictureUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }
    
    public String getAccoutImageUrl()
    {
        return accountImageUrl;
    }
}
