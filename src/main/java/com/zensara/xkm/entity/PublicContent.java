/*
 * Public fields carry a message with an audio URL, image URLs and doctor name; Jackson omits null
 * fields when writing and skips unknown ones when reading.
 */
package com.zensara.xkm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value=JsonInclude.Include.NON_NULL)
public class PublicContent {

	public String audioUrl;
	public String doctorName;
	public List<String> imageUrls;
	public String message;

}
