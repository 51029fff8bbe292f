package it.brivivik.planmonitorace;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class UsageChart {

	private Context context;
	private float chartWidth; // chart width (canvas width)
	private float chartHeight; // chart height (canvas height)
	private float currentX; // x position of the current bar
	private Paint paint; // common paint for shapes and text
	private float leftMargin;
	private float plotWidth; // graph width
	private float baseline; // y position of the x axis
	private float barGap; // space between in and out bar of the same day
	private float barWidth; // bar width
	private float labelOffset; // value labels (y axis) vertical offset from
								// line drawn on y axis
	private DisplayScale density;
	private int outgoingColor;
	private int incomingColor;

	/**
	 * context must be an Activity, since it is cast for DisplayScale.
	 */
	public UsageChart(Context context) {
		this.context = context;
		this.density = new DisplayScale((Activity) this.context);

		this.incomingColor = this.context.getResources().getColor(
				R.color.incoming);

		this.outgoingColor = this.context.getResources().getColor(
				R.color.outgoing);

		// Every size is multiplied by density.scaleX, the height included, so the chart keeps its
		// proportions.
		this.chartWidth = 480.0f * this.density.scaleX; // chart width (canvas
														// width)
		this.chartHeight = 110.0f * this.density.scaleX; // chart height
		this.leftMargin = 25.0f * this.density.scaleX;
		this.plotWidth = this.chartWidth - this.leftMargin; // graph width
		this.baseline = 92.0f * this.density.scaleX; // y position of the x axis
		this.barWidth = 5.0f * this.density.scaleX; // bar width
		this.currentX = 0.0f; // current x position
		this.labelOffset = 5.0f * this.density.scaleX; // value labels (y axis)
														// vertical offset from
														// line drawn on y axis
		this.barGap = 0.5f * this.density.scaleX; // space between in and out
													// bar of the same day

		this.paint = new Paint(); // common paint for shapes and text
		this.paint.setColor(Color.WHITE);
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setTextSize(12 * this.density.scaleX);
		this.paint.setAntiAlias(true);
	}

	/**
	 * Draw the call chart
	 * 
	 * @param maxValue
	 *            higher value on the y axis
	 * @param incomingBars
	 *            incoming values
	 * @param outgoingBars
	 *            outgoing values
	 * @param barLabels
	 *            x axis labels
	 * @return Bitmap
	 */
	public Bitmap drawCallChart(long maxValue, long[] incomingBars,
			long[] outgoingBars, String[] barLabels) {
		long topValue = maxValue;
		// maxValue is in seconds. The step grows by 5 minutes until at most 3 whole steps fit:
		// 1000 s keeps 300, while 1300 s (1300/300 = 4) moves to 600.
		int scaleDivisions = 300; // divisions in seconds
		if (maxValue < 300) {
			if (maxValue < 180)
				scaleDivisions = 60; // below 3 minutes
			else
				scaleDivisions = 120; // 3 minutes to 5 minutes
		} else {
			// 5 minutes and more
			while ((topValue / scaleDivisions) > 3) {
				scaleDivisions += 300;
			}
		}

		// Rounds up to the next step strictly above maxValue: 1000 with step 300 gives 1200, and
		// an exact 900 also gives 1200. This keeps topValue above 0, so magnify stays finite when
		// maxValue is 0.
		topValue = topValue - (topValue % scaleDivisions) + scaleDivisions;
		float magnify = this.baseline / topValue; // adjust magnification so
													// that the last line drawn
													// is the higher or greater
													// value
		int arrayLength = incomingBars.length;
		float barSpace;
		float halfBarSpace;

		// Every bar array and barLabels must be no longer than incomingBars, and outgoingBars at
		// least as long, or indexing fails.
		barSpace = this.plotWidth / arrayLength; // width of each x axis spot
		halfBarSpace = barSpace * 0.5f;
		// Replaces the constructor's bar width on every call; each bar takes 35% of its spot. With
		// plotWidth 455 and 31 days, barSpace is about 14.7 and each bar about 5.1.
		this.barWidth = halfBarSpace * 0.7f; // lessen bar width for better
												// view of values

		Bitmap bmp = Bitmap.createBitmap((int) this.chartWidth,
				(int) this.chartHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.TRANSPARENT);

		int spotToDraw;

		// With 20 or more spots only even indexes get a label, so neighbouring labels do not
		// overlap.
		if (arrayLength < 20) // fewer than 20 spots on the x axis
			spotToDraw = 1; // draw a label every spot
		else
			spotToDraw = 2; // draw a label every two spots

		// draw x axis labels and little lines
		for (int i = 0; i < barLabels.length; i++) {
			// Vertical drawn lines
			this.currentX = (barSpace * i) + this.leftMargin;
			this.paint.setColor(Color.GRAY);
			c.drawLine(this.currentX, this.baseline, this.currentX,
					this.baseline + 5 * this.density.scaleX, paint);

			// Labels
			this.paint.setColor(Color.WHITE);
			// anchored to the center of each spot
			if ((i % spotToDraw) == 0)
				c.drawText(barLabels[i], this.currentX + halfBarSpace,
						this.baseline + 15 * this.density.scaleX, this.paint);
		}

		// horizontal grey line above labels
		this.paint.setColor(Color.GRAY);
		c.drawLine(0.0f, this.baseline + (2 * this.density.scaleX),
				this.chartWidth, this.baseline + (2 * this.density.scaleX),
				this.paint);
		// vertical axis line
		c.drawLine(this.leftMargin, 0.0f, this.leftMargin, this.baseline
				+ (4 * this.density.scaleX), this.paint);

		// horizontal grid lines and value labels on the y axis
		for (int i = scaleDivisions; i <= maxValue; i += scaleDivisions) {
			this.paint.setColor(0xEE505050);
			c.drawLine(this.leftMargin, this.baseline - (i * magnify),
					this.chartWidth, this.baseline - (i * magnify), this.paint);

			// y axis labels
			this.paint.setColor(Color.WHITE);
			// Labels are whole minutes, truncated: step 120 gives "2", "4".
			c.drawText(String.valueOf(i / 60), this.leftMargin / 2.0f,
					(this.baseline - (i * magnify)) + this.labelOffset,
					this.paint);
		}

		// unit (minutes)
		c.drawText("Min", this.leftMargin / 2.0f, this.baseline, this.paint);

		// bars
		this.paint.setAntiAlias(false);
		this.currentX = 0.0f;
		// Incoming is drawn left of the spot centre and outgoing to the right, barGap apart; zero
		// or negative values draw nothing.
		for (int k = 0; k < incomingBars.length; k++) {
			if (incomingBars[k] > 0) {
				// bar to the left of the spot center
				this.currentX = (barSpace * k) + this.leftMargin + halfBarSpace;
				this.paint.setColor(this.incomingColor);
				c.drawRect(this.currentX - this.barWidth,
						this.baseline - (incomingBars[k] * magnify),
						this.currentX - this.barGap, this.baseline, this.paint);
			}

			if (outgoingBars[k] > 0) {
				// bar to the right of the spot center
				this.currentX = (barSpace * k) + this.leftMargin + halfBarSpace;
				this.paint.setColor(this.outgoingColor);
				c.drawRect(this.currentX + this.barGap,
						this.baseline - (outgoingBars[k] * magnify),
						this.currentX + this.barWidth, this.baseline,
						this.paint);
			}
		}

		this.paint.setAntiAlias(true);
		return bmp;
	}

	/**
	 * Draw the Sms chart
	 * 
	 * @param maxValue
	 *            higher value on the y axis
	 * @param incomingBars
	 *            incoming values
	 * @param outgoingBars
	 *            outgoing values
	 * @param barLabels
	 *            x axis labels
	 * @return Bitmap
	 */
	public Bitmap drawSmsChart(long maxValue, long[] incomingBars,
			long[] outgoingBars, String[] barLabels) {
		long topValue = maxValue;
		int scaleDivisions = 5;

		// The step doubles from 5 until at most 3 whole steps fit: maxValue 40 goes 5, 10, 20 and
		// then topValue becomes 60. Below 15 the step is 2.
		if (maxValue < 15)
			scaleDivisions = 2;
		else
			while ((topValue / scaleDivisions) > 3) {
				scaleDivisions += scaleDivisions;
			}

		topValue = topValue - (topValue % scaleDivisions) + scaleDivisions;
		float magnify = this.baseline / topValue; // adjust magnification so
													// that the last line drawn
													// is the higher or greater
													// value
		int arrayLength = incomingBars.length;
		float barSpace;
		float halfBarSpace;

		barSpace = this.plotWidth / arrayLength;
		halfBarSpace = barSpace * 0.5f;
		this.barWidth = halfBarSpace * 0.7f; // lessen bar width for better
												// view of values

		Bitmap bmp = Bitmap.createBitmap((int) this.chartWidth,
				(int) this.chartHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.TRANSPARENT);

		int spotToDraw;

		if (arrayLength < 20) // fewer than 20 spots on the x axis
			spotToDraw = 1;
		else
			spotToDraw = 2;

		// draw x axis labels and little lines
		for (int i = 0; i < barLabels.length; i++) {
			this.currentX = (barSpace * i) + this.leftMargin;
			this.paint.setColor(Color.GRAY);
			// Vertical drawn lines
			c.drawLine(this.currentX, this.baseline, this.currentX,
					this.baseline + (5 * this.density.scaleX), this.paint);

			// Labels
			this.paint.setColor(Color.WHITE);
			// anchored to the center of each spot
			if ((i % spotToDraw) == 0)
				c.drawText(barLabels[i], this.currentX + halfBarSpace,
						this.baseline + (15 * this.density.scaleX), this.paint);
		}

		// draw horizontal grey line above labels
		this.paint.setColor(Color.GRAY);
		c.drawLine(0.0f, this.baseline + (2 * this.density.scaleX),
				this.chartWidth, this.baseline + (2 * this.density.scaleX),
				this.paint);
		// vertical axis line
		c.drawLine(this.leftMargin, 0.0f, this.leftMargin, this.baseline
				+ (4 * this.density.scaleX), this.paint);

		// horizontal grid lines and value labels on the y axis
		for (int i = scaleDivisions; i <= maxValue; i += scaleDivisions) {
			this.paint.setColor(0xEE505050);
			c.drawLine(this.leftMargin, this.baseline - (i * magnify),
					this.chartWidth, this.baseline - (i * magnify), this.paint);

			// y axis labels
			this.paint.setColor(Color.WHITE);
			c.drawText(String.valueOf(i), this.leftMargin / 2.0f,
					(this.baseline - (i * magnify)) + this.labelOffset,
					this.paint);
		}

		// bars
		this.paint.setAntiAlias(false);
		this.currentX = 0.0f;
		for (int k = 0; k < incomingBars.length; k++) {
			if (incomingBars[k] > 0) {
				// bar to the left of the spot center
				this.currentX = (barSpace * k) + this.leftMargin + halfBarSpace;
				this.paint.setColor(this.incomingColor);
				c.drawRect(this.currentX - this.barWidth,
						this.baseline - (incomingBars[k] * magnify),
						this.currentX - this.barGap, this.baseline, this.paint);
			}

			if (outgoingBars[k] > 0) {
				// bar to the right of the spot center
				this.currentX = (barSpace * k) + this.leftMargin + halfBarSpace;
				this.paint.setColor(this.outgoingColor);
				c.drawRect(this.currentX + this.barGap,
						this.baseline - (outgoingBars[k] * magnify),
						this.currentX + this.barWidth, this.baseline,
						this.paint);
			}
		}
		this.paint.setAntiAlias(true);
		return bmp;
	}

	/**
	 * Draw the Data chart
	 * 
	 * @param maxValue
	 *            higher value on the y axis
	 * @param incomingBars
	 *            incoming values
	 * @param outgoingBars
	 *            outgoing values
	 * @param barLabels
	 *            x axis labels
	 * @return Bitmap
	 */
	public Bitmap drawDataChart(long maxValue, long[] incomingBars,
			long[] outgoingBars, String[] barLabels) {
		long topValue = maxValue;
		long scaleDivisions = 1;
		long unitDesignator = 1;
		String measureUnit = "";

		long mB = 1024 * 1024;
		long gB = mB * 1024;
		// For values under 1024 the step is 1024, so no grid lines are drawn and topValue is
		// maxValue + 1.
		if (maxValue < 1024) { // bytes
			unitDesignator = 1;
			scaleDivisions = 1024;
			measureUnit = "Bt";
		} else {
			if (maxValue < mB) { // KB
				unitDesignator = 1024;
				scaleDivisions = 1024;
				measureUnit = "KB";
			} else {
				if (maxValue < gB) { // MB
					unitDesignator = mB;
					scaleDivisions = mB;
					measureUnit = "MB";
				} else {
					if (maxValue < gB * 1024) { // GB
						unitDesignator = gB;
						scaleDivisions = gB;
						measureUnit = "GB";
					} else {
						unitDesignator = gB * 1024;
						scaleDivisions = gB * 1024;
						measureUnit = "TB";
					}
				}
			}
		}

		// The step starts at one unit and doubles: 10 MB gives 1, 2 and then 4 MB, leaving grid
		// lines at 4 and 8 MB.
		while ((topValue / scaleDivisions) > 3) {
			if ((topValue / scaleDivisions) != 0)
				scaleDivisions += scaleDivisions;
			else
				break;
		}

		// Rounds up to the next whole unit, not to the step: 10 MB gives 11 MB, 3 MB gives 4 MB.
		topValue = topValue - (topValue % unitDesignator) + unitDesignator;
		float magnify = this.baseline / topValue; // adjust magnification so
													// that the last line drawn
													// is the higher or greater
													// value
		int arrayLength = incomingBars.length;
		float barSpace;
		float halfBarSpace;

		barSpace = this.plotWidth / arrayLength;
		halfBarSpace = barSpace * 0.5f;
		this.barWidth = halfBarSpace * 0.7f; // lessen bar width for better
												// view of values

		Bitmap bmp = Bitmap.createBitmap((int) this.chartWidth,
				(int) this.chartHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.TRANSPARENT);

		int spotToDraw;

		if (arrayLength < 20) // fewer than 20 spots on the x axis
			spotToDraw = 1;
		else
			spotToDraw = 2;

		// draw labels and little lines
		for (int i = 0; i < barLabels.length; i++) {
			this.currentX = (barSpace * i) + this.leftMargin; // left edge of
																// the spot
			this.paint.setColor(Color.GRAY);
			// draw vertical drawn lines
			c.drawLine(this.currentX, this.baseline, this.currentX,
					this.baseline + (5 * this.density.scaleX), this.paint);

			// Labels
			this.paint.setColor(Color.WHITE);
			// anchored to the center of each spot
			if ((i % spotToDraw) == 0)
				c.drawText(barLabels[i], this.currentX + halfBarSpace,
						this.baseline + (15 * this.density.scaleX), this.paint);
		}

		// draw horizontal grey line above labels
		this.paint.setColor(Color.GRAY);
		c.drawLine(0.0f, this.baseline + (2 * this.density.scaleX),
				this.chartWidth, this.baseline + (2 * this.density.scaleX),
				this.paint);
		// vertical axis line
		c.drawLine(this.leftMargin, 0.0f, this.leftMargin, this.baseline
				+ (4 * this.density.scaleX), this.paint);

		// horizontal grid lines and value labels on the y axis
		for (long i = scaleDivisions; i <= maxValue; i += scaleDivisions) {
			this.paint.setColor(0xEE505050);
			c.drawLine(this.leftMargin, this.baseline - (i * magnify),
					this.chartWidth, this.baseline - (i * magnify), this.paint);

			// y axis labels
			this.paint.setColor(Color.WHITE);
			// Values are shown in whole units of unitDesignator, truncated.
			c.drawText(String.valueOf(i / unitDesignator), this.leftMargin
					/ 2.0f, (this.baseline - (i * magnify)) + this.labelOffset,
					this.paint);
		}

		// unit (GB, KB, MB ...)
		c.drawText(measureUnit, this.leftMargin / 2.0f, this.baseline,
				this.paint);

		// bars
		this.paint.setAntiAlias(false);
		this.currentX = 0.0f;
		for (int k = 0; k < incomingBars.length; k++) {
			if (incomingBars[k] > 0) {
				// bar to the left of the spot center
				this.currentX = (barSpace * k) + this.leftMargin + halfBarSpace;
				this.paint.setColor(this.incomingColor);
				c.drawRect(this.currentX - this.barWidth,
						this.baseline - (incomingBars[k] * magnify),
						this.currentX - this.barGap, this.baseline, this.paint);
			}

			if (outgoingBars[k] > 0) {
				// bar to the right of the spot center
				this.currentX = (barSpace * k) + this.leftMargin + halfBarSpace;
				this.paint.setColor(this.outgoingColor);
				c.drawRect(this.currentX + this.barGap,
						this.baseline - (outgoingBars[k] * magnify),
						this.currentX + this.barWidth, this.baseline,
						this.paint);
			}
		}
		this.paint.setAntiAlias(true);
		return bmp;
	}
}
