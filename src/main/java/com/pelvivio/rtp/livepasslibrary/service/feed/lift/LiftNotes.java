package com.pelvivio.rtp.livepasslibrary.service.feed.lift;

import org.simpleframework.xml.Root;

/**
 * One <liftNotes lang="en">text</liftNotes> entry of a lift; the mapping (lang attribute, text
 * value) is shared with the older feeds class.
 */
@Root(name = "liftNotes", strict = false)
public class LiftNotes extends com.dalnetix.pelmeno.feeds.liftStatusReport.LiftNotes {

    private static final long serialVersionUID = -2419577650130281187L;
}
