package com.elvodor.mplayer3d.glrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGL10;

public class GLTuneView extends GLSurfaceView {
	private static String tag = "GL20SurfaceView";

	private float[] breakpoints = {0,430,860,1280};
	public static final String ACTION_DOWN = "action_down";
	public static final String ACTION_UP = "action_up";
	public static final String ACTION_MOVE = "action_move";
	private float thetaBase = 0f;
	private int pivotIndex = 0;
	private float startX = 0f;
	private float startY = 0f;
	private final float baseScale = 0.14802632f;
	

	private boolean pressed = false;
	private boolean moved = false;
	private float deltaX = 0f;
	private float deltaY = 0f;
	

	public static String getLogTag() {
		return tag;
	}

	private GLSurfaceView.Renderer renderer;
	private Context context;

	public GLTuneView(Context context) {
		super(context);
		this.context = context;
		setupRenderer(false,0,0);
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
	}

	public GLTuneView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		setupRenderer(false,0,0);
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
	}

	public GLTuneView(Context context, boolean translucent, int depth, int stencil) {
		super(context);
		this.context = context;
		setupRenderer(translucent,depth,stencil);
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
	}

	
	private void setupRenderer(boolean translucent, int depth, int stencil){

		if (translucent) {
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}

		GLSurfaceView.EGLContextFactory factory;
		try {
			factory = (GLSurfaceView.EGLContextFactory) ((Class<?>) ClassResolver.resolve('\u0000', 263, 43))
					.getDeclaredConstructor((Class<?>) ClassResolver.resolve('\ud37f', 176, 43))
					.newInstance(new Object[]{null});
		} catch (Throwable e) {
			throw rethrowCause(e);
		}
		this.setEGLContextFactory(factory);

		GLSurfaceView.EGLConfigChooser chooser;
		if (translucent) {
			try {
				chooser = (GLSurfaceView.EGLConfigChooser) ((Class<?>) ClassResolver.resolve('\u7780', 219, 44))
						.getDeclaredConstructor(int.class, int.class, int.class, int.class, int.class, int.class)
						.newInstance(8, 8, 8, 8, depth, stencil);
			} catch (Throwable e) {
				throw rethrowCause(e);
			}
		} else {
			try {
				chooser = (GLSurfaceView.EGLConfigChooser) ((Class<?>) ClassResolver.resolve('\u7780', 219, 44))
						.getDeclaredConstructor(int.class, int.class, int.class, int.class, int.class, int.class)
						.newInstance(8, 8, 8, 0, depth, stencil);
			} catch (Throwable e) {
				throw rethrowCause(e);
			}
		}
		this.setEGLConfigChooser(chooser);

		try {
			renderer = (GLSurfaceView.Renderer) rendererClass()
					.getDeclaredConstructor(Context.class, GLTuneView.class)
					.newInstance(context, this);
		} catch (Throwable e) {
			throw rethrowCause(e);
		}
		this.setRenderer(renderer);
	
	}

	public void setCoefficients(double lp_Value, double gn_Value, double spsize_Value, double dx_Value, double dy_Value, double sb_Value,	double k_Value) {
		invokeRenderer("\u02cb", new Class<?>[]{double.class, double.class, double.class, double.class, double.class, double.class, double.class}, lp_Value, gn_Value, spsize_Value, dx_Value, dy_Value, sb_Value, k_Value);
	}

	public void setCoefficients(double[] coef_Value) {
		invokeRenderer("\u02cb", new Class<?>[]{double[].class}, (Object) coef_Value);
	}
	
	public double[] getCoefficients() {
		return (double[]) invokeRenderer("\u02ca", new Class<?>[0]);
	}
	
	public void setTrackingMode(boolean enable) {
		invokeRenderer("\u02ce", new Class<?>[]{boolean.class}, enable);
	}

	public void set2d3DMode(boolean mode) {
		invokeRenderer("\u0971", new Class<?>[]{boolean.class}, mode);
	}

	public void setTextureBitmap(Bitmap bitmap) {
		invokeRenderer("\u02cb", new Class<?>[]{Bitmap.class}, bitmap);
	}

	public void setMappingParams(int width, int height, double MA, double MB) {
		mappingX = width;
		mappingY = height;
		invokeRenderer("\u02ca", new Class<?>[]{double.class, double.class, double.class, double.class}, (double)width, (double)height, MA, MB);

	}

	private int mappingX;
	private int mappingY;

	// 利用反射設定渲染器類別的靜態欄位
	public void setXYZ(int x, int y, int z) throws IllegalAccessException, NoSuchFieldException {
		((int[]) rendererClass().getField("\u02cf").get(null))[0] = x; 
		((int[]) rendererClass().getField("\u02cf").get(null))[1] = y; 
		((int[]) rendererClass().getField("\u02cf").get(null))[2] = z; 
	}

	private int step;

	public void refreshTexture() {
		try {
			rendererClass().getField("\u02cb").setBoolean(null, true);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public void setStep(int step) {
		this.step = step;
		invokeRenderer("\u0971", new Class<?>[]{int.class}, step);
	}

	public double getdTheta() {
		return (Double) invokeRenderer("\u02ce", new Class<?>[0]);
	}

	public void setdTheta(double dTheta) {
		invokeRenderer("\u02cb", new Class<?>[]{double.class}, dTheta);
	}

	public void setOffset(double offset) {
		invokeRenderer("\u02ce", new Class<?>[]{double.class}, offset);
	}

	public void setTheta(double dTheta) {
		invokeRenderer("\u02ca", new Class<?>[]{double.class}, dTheta);
	}
	
	public void setAspectRatio(int w, int h, int mod, int num) {
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.width = w;
		params.height = h;
		invokeRenderer("\u0971", new Class<?>[]{int.class, int.class}, mod, num);
		this.setLayoutParams(params);
		this.invalidate();
	}

	public void setLp(double lp) {
		invokeRenderer("\u0971", new Class<?>[]{double.class}, lp);
	}

	public void setGn(double gn) {
		invokeRenderer("\u02bd", new Class<?>[]{double.class}, gn);
	}

	public void setSpsize(double spsize) {
		invokeRenderer("\u02bb", new Class<?>[]{double.class}, spsize);
	}
	
	public void setK(double k) {
		invokeRenderer("\u02cf", new Class<?>[]{double.class}, k);
	}

	/**
	 * Logs every pending EGL error after issuing an EGL command.
	 */
	public static void checkEglError(String op, EGL10 egl) {
		int error;
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e(tag, String.format("%s: EGL error: 0x%x", op, error));
		}
	}

	// 渲染器類別經由反射取得
	private static Class<?> rendererClass() {
		return (Class<?>) ClassResolver.resolve('\u0000', 110, 32);
	}

	// 以反射呼叫渲染器的方法，拋出原始例外
	private Object invokeRenderer(String name, Class<?>[] types, Object... args) {
		GLSurfaceView.Renderer target = renderer;
		try {
			return rendererClass().getMethod(name, types).invoke(target, args);
		} catch (Throwable e) {
			throw rethrowCause(e);
		}
	}

	private static RuntimeException rethrowCause(Throwable e) {
		Throwable cause = e.getCause();
		if (cause != null) {
			throw sneakyThrow(cause);
		}
		throw sneakyThrow(e);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
