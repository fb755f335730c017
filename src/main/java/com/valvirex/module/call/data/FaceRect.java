/*
 * Carries one detected face as immutable final fields: position and size as doubles, an int age
 * and a double faceMale.
 */
package com.valvirex.module.call.data;

public class FaceRect {
	
	public final double faceX;
	public final double faceY;
	public final double faceWidth;
	public final double faceHeight;
	public final int faceAge;
	public final double faceMale;

	public FaceRect(double faceX, double faceY, double faceWidth,
			double faceHeight, int faceAge, double faceMale) {
		super();
		this.faceX = faceX;
		this.faceY = faceY;
		this.faceWidth = faceWidth;
		this.faceHeight = faceHeight;
		this.faceAge = faceAge;
		this.faceMale = faceMale;
	}

	@Override
	public String toString() {
		// Starts from Object's class-name-and-hash text and lists only the four rectangle values,
		// leaving out faceAge and faceMale.
		StringBuilder stringBuilder = new StringBuilder(super.toString());
		stringBuilder.append("{")
					 .append("faceX: ")
					 .append(faceX)
					 .append(",")
					 .append(" faceY: ")
					 .append(faceY)
					 .append(",")
					 .append(" faceWidth: ")
					 .append(faceWidth)
					 .append(",")
					 .append(" faceHeight: ")
					 .append(faceHeight)
					 .append("}");
		
		return stringBuilder.toString();
	}
	
	
}
