package com.dalnetix.pelmeno.location.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Bound with Simple XML. strict=false makes the reader skip any element or attribute in the
 * document that has no field here, instead of failing.
 */
@Root(name="TileMap", strict=false)
public class TileMap {

	@Element(name="Title")
	protected String title;
	/**
	 * Abstract and SRS are optional and stay null when they are absent.
	 */
	@Element(name="Abstract", required=false)
	protected String _abstract;
	@Element(name="SRS", required=false)
	protected String srs;
	@Element(name="BoundingBox")
	protected BoundingBox boundingBox;
	@Element(name="Origin")
	protected Origin origin;
	@Element(name="TileFormat")
	protected TileFormat tileFormat;
	/**
	 * This list is not inline, so the entries must sit inside a wrapping TileSets element.
	 */
	@ElementList(name="TileSets")
	protected List<TileSet> tileSets;
	 /**
	  * With no name given, the XML attribute name is the field name. Renaming version or
	  * tilemapservice changes which attribute the reader expects.
	  */
	 @Attribute
	 protected String version;
	 @Attribute
	 protected String tilemapservice;
	/**
	 * Gets the value of the title property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTitle() {
		return title;
	}

	  /**
	   * Sets the value of the title property.
	   * 
	   * @param value
	   *          allowed object is {@link String }
	   */
	  public void setTitle(String value) {
	    this.title = value;
	  }

	  /**
	   * Gets the value of the abstract property.
	   * 
	   * @return possible object is {@link String }
	   * 
	   */
	  public String getAbstract() {
	    return _abstract;
	  }

	  /**
	   * Sets the value of the abstract property.
	   * 
	   * @param value
	   *          allowed object is {@link String }
	   */
	  public void setAbstract(String value) {
	    this._abstract = value;
	  }

	  /**
	   * Gets the value of the srs property.
	   * 
	   * @return possible object is {@link String }
	   * 
	   */
	  public String getSRS() {
	    return srs;
	  }

	  /**
	   * Sets the value of the srs property.
	   * 
	   * @param value
	   *          allowed object is {@link String }
	   */
	  public void setSRS(String value) {
	    this.srs = value;
	  }

	  /**
	   * Gets the value of the boundingBox property.
	   * 
	   * @return possible object is {@link BoundingBox }
	   * 
	   */
	  public BoundingBox getBoundingBox() {
	    // boundingBox, origin, tileFormat and tileSets have no setters here, so they are filled
	    // only when the XML is read.
	    return boundingBox;
	  }



	  /**
	   * Gets the value of the origin property.
	   * 
	   * @return possible object is {@link Origin }
	   * 
	   */
	  public Origin getOrigin() {
	    return origin;
	  }


	  /**
	   * Gets the value of the tileFormat property.
	   * 
	   * @return possible object is {@link TileFormat }
	   * 
	   */
	  public TileFormat getTileFormat() {
	    return tileFormat;
	  }

	  /**
	   * Gets the value of the tileSets property.
	   * 
	   * <p>
	   * This accessor method returns a reference to the live list, not a snapshot.
	   * Therefore any modification you make to the returned list will be present
	   * inside this TileMap object.
	   * 
	   * <p>
	   * For example, to add a new item, do as follows:
	   * 
	   * <pre>
	   * getTileSets().add(newItem);
	   * </pre>
	   * 
	   * 
	   * <p>
	   * Objects of the following type(s) are allowed in the list {@link TileSet }
	   * 
	   */
	  public List<TileSet> getTileSets() {
	    return tileSets;
	  }
	  /**
	   * Gets the value of the version property.
	   * 
	   * @return possible object is {@link String }
	   * 
	   */
	  public String getVersion() {
	    return version;
	  }

	  /**
	   * Sets the value of the version property.
	   * 
	   * @param value
	   *          allowed object is {@link String }
	   */
	  public void setVersion(String value) {
	    this.version = value;
	  }

	  /**
	   * Gets the value of the tilemapservice property.
	   * 
	   * @return possible object is {@link String }
	   * 
	   */
	  public String getTilemapservice() {
	    return tilemapservice;
	  }

	  /**
	   * Sets the value of the tilemapservice property.
	   * 
	   * @param value
	   *          allowed object is {@link String }
	   */
	  public void setTilemapservice(String value) {
	    this.tilemapservice = value;
	  }

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;attribute name="minx" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *       &lt;attribute name="miny" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *       &lt;attribute name="maxx" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *       &lt;attribute name="maxy" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	public static class BoundingBox {

		/**
		 * All four coordinates are required and kept as the raw attribute text. Any numeric
		 * parsing, and its errors, is left to the caller.
		 */
		@Attribute
		protected String minx;
		@Attribute
		protected String miny;
		@Attribute
		protected String maxx;
		@Attribute
		protected String maxy;

		/**
		 * Gets the value of the minx property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getMinx() {
			return minx;
		}

		/**
		 * Sets the value of the minx property.
		 * 
		 * @param value
		 *          allowed object is {@link String }
		 * 
		 */
		public void setMinx(String value) {
			this.minx = value;
		}

		/**
		 * Gets the value of the miny property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getMiny() {
			return miny;
		}

		/**
		 * Sets the value of the miny property.
		 * 
		 * @param value
		 *          allowed object is {@link String }
		 * 
		 */
		public void setMiny(String value) {
			this.miny = value;
		}

		/**
		 * Gets the value of the maxx property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getMaxx() {
			return maxx;
		}

		/**
		 * Sets the value of the maxx property.
		 * 
		 * @param value
		 *          allowed object is {@link String }
		 * 
		 */
		public void setMaxx(String value) {
			this.maxx = value;
		}

		/**
		 * Gets the value of the maxy property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getMaxy() {
			return maxy;
		}

		/**
		 * Sets the value of the maxy property.
		 * 
		 * @param value
		 *          allowed object is {@link String }
		 * 
		 */
		public void setMaxy(String value) {
			this.maxy = value;
		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;attribute name="x" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *       &lt;attribute name="y" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	public static class Origin {

		/**
		 * Both x and y are required and kept as raw text, like the bounding box coordinates.
		 */
		@Attribute
		protected String x;
		@Attribute
		protected String y;

		/**
		 * Gets the value of the x property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getX() {
			return x;
		}

		/**
		 * Sets the value of the x property.
		 * 
		 * @param value
		 *          allowed object is {@link String }
		 * 
		 */
		public void setX(String value) {
			this.x = value;
		}

		/**
		 * Gets the value of the y property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getY() {
			return y;
		}

		/**
		 * Sets the value of the y property.
		 * 
		 * @param value
		 *          allowed object is {@link String }
		 * 
		 */
		public void setY(String value) {
			this.y = value;
		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;attribute name="width" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
	 *       &lt;attribute name="height" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
	 *       &lt;attribute name="mime-type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *       &lt;attribute name="extension" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	public static class TileFormat {

		/**
		 * Integer fields make the reader convert the attribute. Text that is not a whole number
		 * fails the read of the whole TileMap, not just this element.
		 */
		@Attribute
		protected Integer width;
		@Attribute
		protected Integer height;
		/**
		 * The hyphenated XML name has to be given explicitly because it cannot be a Java field
		 * name.
		 */
		@Attribute(name="mime-type")
		protected String mimeType;
		@Attribute
		protected String extension;

		/**
		 * Gets the value of the width property.
		 * 
		 * @return possible object is {@link Integer }
		 * 
		 */
		public Integer getWidth() {
			return width;
		}

		/**
		 * Sets the value of the width property.
		 * 
		 * @param value
		 *          allowed object is {@link Integer }
		 * 
		 */
		public void setWidth(Integer value) {
			this.width = value;
		}

		/**
		 * Gets the value of the height property.
		 * 
		 * @return possible object is {@link Integer }
		 * 
		 */
		public Integer getHeight() {
			return height;
		}

		/**
		 * Sets the value of the height property.
		 * 
		 * @param value
		 *          allowed object is {@link Integer }
		 * 
		 */
		public void setHeight(Integer value) {
			this.height = value;
		}

		/**
		 * Gets the value of the mimeType property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getMimeType() {
			return mimeType;
		}

		/**
		 * Sets the value of the mimeType property.
		 * 
		 * @param value
		 *          allowed object is {@link String }
		 * 
		 */
		public void setMimeType(String value) {
			this.mimeType = value;
		}

		/**
		 * Gets the value of the extension property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getExtension() {
			return extension;
		}

		/**
		 * Sets the value of the extension property.
		 * 
		 * @param value
		 *          allowed object is {@link String }
		 * 
		 */
		public void setExtension(String value) {
			this.extension = value;
		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;attribute name="href" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *       &lt;attribute name="units-per-pixel" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *       &lt;attribute name="order" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	public static class TileSet {

		/**
		 * All three attributes are required on every entry. units-per-pixel and order stay
		 * strings, so the caller must parse and compare them.
		 */
		@Attribute
		protected String href;
		/**
		 * The hyphenated name has to be given explicitly, as with mime-type.
		 */
		@Attribute(name="units-per-pixel")
		protected String unitsPerPixel;
		@Attribute
		protected String order;

		/**
		 * Gets the value of the href property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getHref() {
			return href;
		}

		/**
		 * Sets the value of the href property.
		 * 
		 * @param value
		 *          allowed object is {@link String }
		 * 
		 */
		public void setHref(String value) {
			this.href = value;
		}

		/**
		 * Gets the value of the unitsPerPixel property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getUnitsPerPixel() {
			return unitsPerPixel;
		}

		/**
		 * Sets the value of the unitsPerPixel property.
		 * 
		 * @param value
		 *          allowed object is {@link String }
		 * 
		 */
		public void setUnitsPerPixel(String value) {
			this.unitsPerPixel = value;
		}

		/**
		 * Gets the value of the order property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getOrder() {
			return order;
		}

		/**
		 * Sets the value of the order property.
		 * 
		 * @param value
		 *          allowed object is {@link String }
		 * 
		 */
		public void setOrder(String value) {
			this.order = value;
		}

	}

}
