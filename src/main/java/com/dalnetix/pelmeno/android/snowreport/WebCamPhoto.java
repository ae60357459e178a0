/*
 * Wraps one webcam image URL as an IPhotoUrl. The same URL serves as both the normal and the
 * thumbnail source, and the file name is the URL's last path segment.
 */
package com.dalnetix.pelmeno.android.snowreport;

import com.dalnetix.pelmeno.android.photogallery.IPhotoUrl;

public class WebCamPhoto implements IPhotoUrl 
{
    private static final long serialVersionUID = 7649696310994683737L;
    
    String webCamUrl;
    
    public WebCamPhoto(String webCamUrl) {
        this.webCamUrl = webCamUrl;
    }

    /** {@inheritDoc} */
    @Override
    public String getNormalSizeSourceUrl()
    {
        return webCamUrl;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getThumbSizeSourceUrl()
    {
        return getNormalSizeSourceUrl();
    }
    
    /** {@inheritDoc} */
    @Override
    public String getFileName() {
        int pos = this.getNormalSizeSourceUrl().lastIndexOf("/");
        // For "a/b/cam.jpg", pos is 3 and the result is "cam.jpg". For "a/b/" the length 4 is
        // under pos+2 = 5, and a URL with no slash gives pos -1; both cases return the whole URL.
        if(pos == -1 || getNormalSizeSourceUrl().length() < pos + 2) {
            return getNormalSizeSourceUrl();
        } else {
            return getNormalSizeSourceUrl().substring(pos + 1);
        }
    }
}
