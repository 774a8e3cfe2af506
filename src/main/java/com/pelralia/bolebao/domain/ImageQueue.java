/*
 * One queued upload row: a row id, the image file name that MySyncService looks up in the icon
 * directory, and an operation time.
 */
package com.pelralia.bolebao.domain;

// 等待上传的图片，t_image_queue 的一行
public class ImageQueue {

	private int id;
	private String imageName;
	private long operationTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setOperationTime(long operationTime) {
		this.operationTime = operationTime;
	}

}
