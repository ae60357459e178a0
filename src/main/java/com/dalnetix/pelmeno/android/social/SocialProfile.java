package com.dalnetix.pelmeno.android.social;

import java.io.Serializable;

/**
 * The account a social bar shows: its name, follower (or like) count and id. The profile picture
 * is imageUrl and the page link is link, both from SocialObjectBase.
 */
public class SocialProfile extends SocialObjectBase implements Serializable {
	private static final long serialVersionUID = 5526374061281472917L;

	public String name;
	public int followers;
	long id;

	public String getName() {
		return name;
	}

	public int getFollowers() {
		return followers;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "SocialProfile{name:" + name + "; followers:" + followers + "; id:" + id + "}\n" + super.toString();
	}
}
