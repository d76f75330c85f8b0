package beldalor.android.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * 基本控件
 */
public abstract class BaseWidget extends View {
	private boolean inited = false;
	private Handler handler = new Handler();
	
	/**
	 * 构造方法
	 * @param context 执行上下文
	 * @param attrs 布局文件参数
	 */
	public BaseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This runs inside the super constructor, before subclass field initializers; a subclass
		// field set in init must not have an initializer, or it is overwritten afterwards.
		this.init(attrs);
	}
	
	/**
	 * 初始化方法
	 * @param attrs 布局文件参数
	 */
	public void init(AttributeSet attrs){
		this.inited = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Fallback for when a subclass init skips super.init.
		if (!inited)
			this.init(null);
		
		this.draw(canvas, this.getWidth(), this.getHeight());
	}

	/**
	 * 子类绘图方法
	 * @param canvas 画布
	 * @param width 宽度
	 * @param height 高度
	 */
	public abstract void draw(Canvas canvas, int width, int height);
	
	/**
	 * 数据更新后，视图重绘
	 */
	public void redraw() {
		// Posting to the handler of the constructing thread lets callers on other threads request
		// a redraw.
		handler.post(new Runnable() {
			@Override
			public void run() {
				BaseWidget.this.invalidate();
			}
		});
	}
}
