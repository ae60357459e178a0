package com.pelvivio.rtp.livepasslibrary.service.feed.runs;

import org.simpleframework.xml.Root;

/**
 * One <runNotes lang="en">text</runNotes> entry of a run; the mapping (lang attribute, text value)
 * is shared with the older feeds class.
 */
@Root(name = "runNotes", strict = false)
public class RunNotes extends com.dalnetix.pelmeno.feeds.groomingReport.RunNotes {

    private static final long serialVersionUID = 6950436283140785517L;
}
