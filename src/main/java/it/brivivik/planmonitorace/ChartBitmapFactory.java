package it.brivivik.planmonitorace;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Crea le bitmap dei grafici di avanzamento.
 */
public class ChartBitmapFactory {
	
  public ChartBitmapFactory() {
  }
  
  /**
   * Green above 30, yellow from 16 to 30, red at 15 and below.
   */
  public int percentColor(int percentRemaining) {
    // cambia colore per <30% e <15%:
    return (percentRemaining > 30) ? Color.rgb(10, 180, 10) :
									 ((percentRemaining > 15) ? Color.rgb(180, 180, 10) :
										 Color.rgb(200, 40, 40));
  }

  public int percentBackgroundColor(int percentRemaining) {
    // cambia colore per <30% e <15%:
    return (percentRemaining > 30) ? Color.rgb(150, 255, 150) :
    	 ((percentRemaining > 15) ? Color.rgb(255, 255, 150) :
    		 Color.rgb(255, 150, 150));
  }

  /**
   * The bar is 100 px wide, so one pixel stands for one percent.
   */
  public Bitmap createBarBitmap(int percentRemaining) {
    Paint paint = new Paint();
    // Create bipmap (progress length: 100px):
    Bitmap progressBmp = Bitmap.createBitmap(100, 3,
        Bitmap.Config.RGB_565);
    Canvas canvasProgress = new Canvas(progressBmp);
    // *** Disegna percentuale di progresso ***:
    // - Sfondo colorato
    paint.setColor( percentColor(percentRemaining) );
    canvasProgress.drawRect(0, 0, 100, 3, paint);
    // - Sfondo scuro della parte consumata
    paint.setColor( Color.rgb(20, 20, 20));
    // At 0 or below, from is 100, so no dark part is drawn and the whole bar stays red.
    int from = (percentRemaining > 0) ? percentRemaining : 100;
    canvasProgress.drawRect(from, 0, 100, 3, paint);
    return progressBmp;
  }

  public Bitmap createCircleBitmap(int percentRemaining, int daysRemaining) {
    // size: la dimensione totale del chart.
    // offset: il margine dell'arco dal bordo.
    int offsetPx = 5;
    int sizePx = 50; // dimensione
  	// antialias e testo bold:
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setTextAlign(Paint.Align.CENTER);
  	paint.setTextSize(22f);
  	paint.setFakeBoldText(true);
  	// create bitmap:
  	Bitmap roundBmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
  	Canvas canvasChart = new Canvas(roundBmp);
  	canvasChart.drawColor(Color.TRANSPARENT);
  	paint.setColor( percentColor(percentRemaining));
  	final RectF oval = new RectF(offsetPx, offsetPx,
  		sizePx - offsetPx, sizePx - offsetPx);
    paint.setStrokeWidth(5);
    paint.setStyle(Paint.Style.STROKE);
    // Angles run clockwise from 3 o'clock, so the arc always ends at 270 degrees (12 o'clock).
    // Example: 25% starts at 180 degrees and sweeps 90.
    canvasChart.drawArc(oval, (100 - percentRemaining) * 3.6f - 90f, percentRemaining*3.6f, false, paint);
    paint.setShadowLayer(0, 0, 0, 0);
  	paint.setStyle(Paint.Style.FILL);
    paint.setColor( Color.rgb(60, 60, 55));
    // A filled disc of radius 16 sits inside the arc, whose radius is 20, at the bitmap centre
    // 25,25.
    canvasChart.drawCircle(sizePx/2, sizePx/2, 16, paint);
    // Giorni rimanenti:
    paint.setColor( percentBackgroundColor(percentRemaining) );
    String progressString = "" + daysRemaining;
    // The text is centred on x 24 with its baseline at y 33.
    canvasChart.drawText(progressString, 24, 33, paint);
    return roundBmp;
  }

}
