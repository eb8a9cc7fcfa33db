package com.mivorio.dev623845.app995789;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo index activity showing the gallery thumbnails in a list or grid.
 */
public class Gallery225033 extends MivorioActivity implements OnPhotoClickListener {
	
	/**
	 * Set the app configuration on launch. 
	 */
	private static boolean shareEnabled = true;
	/**
	 * Evaluated once when the class loads. Both the context menu and setAsWallpaper check it again
	 * before acting.
	 */
	private static boolean wallpaperEnabled = !DeviceCheck.isRestricted();
	private static MivorioActivity.AdConfig adConfig = new MivorioActivity.AdConfig();
	 
	int sessionId = -1; 
	
	private int lastIndex = -1;
	private boolean wallpaperPending = false;
	
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	private int columnWidth = 0;
	private int spanCount = 0;
	
    PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	private int layoutType = 1; // 0 for list, 1 for grid
	
	private int pendingPosition;
	int permissionRequestCode;

	/**
	 * Copies the asset at this position into the public Pictures/Floral Wallpapers folder, never
	 * overwriting an existing file. A wallpaper copy is always named "wallpaper" with the asset's
	 * extension. The target URI is returned even when the copy throws, so callers check that the
	 * file exists.
	 */
	private Uri copyPhotoToStorage(int position, boolean wallpaper) {
		String photoUri = getPhotoPath(position);
		Uri outputUri = null;
		
		if (photoUri != "") {
	        Uri uri = Uri.parse(photoUri);
	        if (uri != null) {
		        String filename = uri.getLastPathSegment();
				String extension = filename.substring(filename.lastIndexOf("."));
				
				if (wallpaper) {
					if (filename != null && !"".equals(filename)) {
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
					else {
						filename = "wallpaper";
						extension = ".jpg";
					}
				}
				else {
					if (filename == null || "".equals(filename)) {
						filename = "image";
						extension = ".jpg";
					}
				}
					
				File dir;
				
				// getExternalStoragePublicDirectory exists only from API 8. Both branches resolve
				// to the same folder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
									File.separator + "Floral Wallpapers");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + 
							File.separator + "Floral Wallpapers");
				}
				
				// Make sure the path directory exists.
		        if (!dir.exists()) {
		            // Make it, if it doesn't exist
		            dir.mkdirs();
		        }
				
				String path = dir.getAbsolutePath();
				
				if (path != null) {
					path = uniqueFileUri(path, filename, extension);
				}
				
				// Create a new file object using this unique URI.
				if (path != null) {
					outputUri = Uri.parse(path);
				}
				File file = null;
				if (outputUri != null) {
					file = new File(outputUri.getPath());
				}
		
				// Open an output stream to the new file, fill it with these resources and close the stream.
				if (file != null) {
					try {
						copyAsset(getResources().getAssets().openFd(photoUri), file);
			
						// Trigger the media scanner so the new file shows up as an image.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
						sendBroadcast(intent);
			        } catch (IOException e) {
							e.printStackTrace();
							file.delete();
					}
				}
			
		        return outputUri;
		    }
	    }
		
		return null;
	}

	/**
	 * Call during the "Photo copy" sequence.
	 * Returns a URI from the path and the extension suffix specified.
	 * Names the URI as follows:
	 *        <path>filename<suffix>, or
	 *        <path>filename1<suffix>, or
	 *        <path>filename2<suffix>... etc.
	 * (including enough count numbers to ensure the URI is unique).
	 */
	private static String uniqueFileUri(String path, String filename, String suffix) {
		String tempFilename = filename;
		int count = 0;
			
	    // Create a new file object using this unique URI.
		File file = new File(path, tempFilename+suffix);
		
        // Check that the file does not already exist
        while (file.exists()) {
        	// generate a unique new filename by appending count on the end
        	count++;
        	
        	tempFilename = filename + String.valueOf(count);
        	
    		file = new File(path, tempFilename+suffix);
        }
        
        return "file://" + path + File.separator + tempFilename+suffix;
	}

	/**
	 * Copy the given asset file to a download location.
	 *
	 * @param assetFileDescriptor The AssetFileDescriptor to save to the file.
	 * @param file                The file to save the asset into.
	 * @throws java.io.IOException If a read or a write error occurs.
	 */
	private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
		
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			// The data is copied in 8 KB chunks until read returns -1 at the end of the asset.
			final byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(file));
			int readCount;
			while ((readCount = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readCount);
			}
		} catch (IOException e) {
			e.printStackTrace();
	        throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					// Closing the buffered output flushes its last partial buffer, so a failure
					// here is rethrown rather than ignored.
					outputStream.close();
				}
			} catch (IOException e) {
	            e.printStackTrace();
	            throw e;
	        }
		}
	}
	
	/**
	 * Returns the asset path for the position, or "" when that array entry is empty. Callers treat
	 * "" as "no photo". The position must be within the array.
	 */
	private String getPhotoPath(int position) {
		String path = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery225033_photo_files);
		if (!"".equals(photoFiles[position])) {
			path = "Gallery225033/gallery_995789_623845_225033/" + photoFiles[position];
		}
		
		return path;
	}
	
    private void setAsWallpaper(int position) {
    	
    	if (!wallpaperEnabled) {
    		return;
    	}
    	
    	// Below API 9, when PermissionHelper reports no permission, the asset stream is written
    	// straight to WallpaperManager. Every other case goes through a saved file and the system
    	// "attach data" chooser.
    	boolean needCompatibleWallpaper = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !PermissionHelper.hasPermission();
    	
        if (needCompatibleWallpaper) {
			String photoUri = getPhotoPath(position);
			if (photoUri != "") {
				InputStream inputStream = null;
				try {
					// The flag is set before setStream so the WALLPAPER_CHANGED broadcast that
					// follows shows the success toast. It is reset on failure so a later change
					// made elsewhere shows no toast.
					wallpaperPending = true;
					inputStream = getResources().getAssets().open(photoUri);
					WallpaperManager.getInstance(this).setStream(inputStream);
					inputStream.close();
				}
				catch (IOException e1) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
        }
        else {
			if (!wallpaperEnabled) {
				return;
			}

        	String photoUri = getPhotoPath(position);
			if (photoUri != "") {
				// wallpaperEnabled is always true at this point, so the copy is always saved under
				// the name "wallpaper".
				Uri outputUri = copyPhotoToStorage(position, wallpaperEnabled);

				File file = new File(outputUri.getPath());
				
				String path=file.getAbsolutePath();
				
				//get id from MediaStore
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] {MediaStore.Images.Media._ID},
						MediaStore.Images.Media.DATA + "=? ",
						new String[] {path}, null);
		
				Uri uri = null;
				if (cursor != null && cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
					uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				} else if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, path);
					uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				if (cursor != null) {
					cursor.close();
				}

				//uri now has id for file in MediaStore - so attach it...
				if (uri != null) {

					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						if (PermissionHelper.isRequired()) {
							PermissionHelper.request(this);
						} else {
							// Fall back to setting the wallpaper directly.
							try {
								if (photoUri != "") {
									InputStream inputStream = null;
									try {
										wallpaperPending = true;
										inputStream = getResources().getAssets().open(photoUri);
										WallpaperManager.getInstance(this).setStream(inputStream);
										inputStream.close();
									} catch (IOException e1) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
								// ignore
							}
						}
					}
				}
			}
        }
    }

    /**
     * This receiver only shows a toast for changes this activity started, as marked by
     * wallpaperPending. It is registered in onCreate and unregistered in onDestroy, so both calls
     * must stay paired.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (wallpaperPending) {
        		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        		wallpaperPending = false;
        	}
        }
        
    }

	public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

		private final LayoutInflater inflater;
		private FragmentHelper fragmentHelper = null;
		private int itemSize;
		private OnPhotoClickListener listener;

		Resources resources;

		/**
		 * These thumbnail names are matched by position against the full-size names that
		 * getPhotoPath reads. Clicks and context menus pass the adapter position, so both arrays
		 * must list the photos in the same order.
		 */
		int photoFilesRes = R.array.Gallery225033_photo_index_files;
		String[] photoFiles;

		public PhotoAdapter(Context context, int itemSize, OnPhotoClickListener listener) {
			inflater = LayoutInflater.from(context);

			fragmentHelper = FragmentHelper.getInstance(context);

			resources = context.getResources();

			photoFiles = resources.getStringArray(photoFilesRes);

			this.itemSize = itemSize;
			this.listener = listener;
		}

		@Override
		public final PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoHolder(view, itemSize, listener);
		}

		@Override
		public final void onBindViewHolder(PhotoHolder holder, int position) {
			if (holder != null && holder.thumbnail != null) {
				String filePath = "Gallery225033/gallery_995789_623845_225033/" + photoFiles[position];
				ImageLoadTask loadTask = new ImageLoadTask(holder.thumbnail, filePath);
				// The tag records which path this view is waiting for. It is cleared as soon as
				// getDrawable returns a drawable right away.
				holder.thumbnail.setTag(filePath);
				BitmapDrawable bitmapBacking = fragmentHelper.getDrawable(filePath, loadTask);
				if (bitmapBacking != null) {
					holder.thumbnail.setImageDrawable(bitmapBacking);
					holder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		public static final class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
				View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			private OnPhotoClickListener listener;


			public PhotoHolder(View itemView, int thumbSize, OnPhotoClickListener listener) {
				super(itemView);
				this.listener = listener;

				itemView.setOnClickListener(this);

				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = itemView.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}
			}


			@Override
			public final void onClick(View view) {
				if (listener != null) {
					int index = getAdapterPosition();
					listener.onPhotoClick(index);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The menu item id carries the adapter position and the group selects the action:
				// 1 is wallpaper and 3 is share. onContextItemSelected decodes both, and a
				// position of -1 is passed to the superclass.
				int index = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
		}

	}



    /**
	 * Return the activity class names for this app, in an array.
	 */
	@Override
	public final String[] getActivityClassNames() {
		// load array 
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Screen name of this activity.
	 */
	@Override
	protected final String getScreenName() {
		return "Photo Index";
	}

	/**
	 * Get the activity title.
	 */
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery225033_activity_title);
	}

	/**
	 * This activity does not use the back button.
	 */
	@Override
	protected final boolean usesBackButton() {
		return false;
	}

	
	/**
	 * Whether the ad config specifies the "none" theme.
	 */
	@Override
	protected final boolean usesDefaultTheme() {
		return Gallery225033.adConfig.isTheme(this, "none");
	}
	
	/**
	 * Sets the content layout of this activity.
	 */
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_index_main);
		
	}

	/**
	 * Sets up the ads for this page.
	 */
	@Override
	public final void loadAds() {
		super.loadAds();
		
		LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, layout);
	}
	
	
	@Override
	public final void onPhotoClick(int position) {
		try {
			Class<?> clazz = null;
			// The content screen is looked up by name. If the class is missing, the click does
			// nothing.
			clazz = Class.forName("com.mivorio.dev623845.app995789.Gallery225033_Content");
	
		    Intent i = new Intent(this, clazz);
			// CLEAR_TOP reuses an existing instance of the content screen instead of stacking
			// another one. The "index_position" key must match what that activity reads.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("index_position", position);			
		    Navigator.start(this, i);	
		}
		catch (ClassNotFoundException e) {
			// ignore
		}

	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, filter);
        
        // Look for a session id, if it doesn't exist then create one.
		if (sessionId == -1) {
			sessionId = AppSession.getId(this);
		}
			
		initializeActivity();
			
		// Get the RecyclerView.
		recyclerView = findViewById(R.id.recycler);

		// Create the PhotoAdapter and bind to the RecyclerView.
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// Columns are a third of the shorter screen side; round the column count up to fill the width.
			columnWidth = (Math.min(display.getWidth() / 3, display.getHeight() / 3));
			spanCount = display.getWidth() / columnWidth;
			if (spanCount < (double) display.getWidth() / columnWidth) {
				spanCount++;
			}
			// The column width is recomputed from the rounded-up count, so spanCount columns
			// exactly fill the screen width. This value is also the square thumbnail size given to
			// every holder.
			columnWidth = display.getWidth() / spanCount;

			recyclerView.setHasFixedSize(true);


			switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;

			}

			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoAdapter(this, columnWidth, this);

			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(adapter);
		}

        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, layout);
	}

	/**
	 * Perform custom behaviour when onStart() is called.
	 */
	@Override
	protected void onStart() {
    	super.onStart();
	}


	/**
	 * Perform custom behaviour when onStop() is called.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	/**
	 * Perform custom behaviour when onBackPressed() is called.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Perform custom behaviour on destroy.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    unregisterReceiver(wallpaperReceiver);
	}

	
	/**
	 * Create the activity's menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Perform some custom processing on menu item selected. 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Perform processing when a context menu item is selected.
	 * This executes on long click, using handlers in the adapter 
	 * to set up the menu creation. 
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the photo position set in PhotoHolder.onCreateContextMenu, not a resource
		// id.
		int position = item.getItemId();
		
		if (position != -1) {
			int group = item.getGroupId();
			switch (group) {
			case 1:
				if (wallpaperEnabled) {
					// The code 2 and the saved position are read back in
					// onRequestPermissionsResult. There the wallpaper is retried for
					// pendingPosition once the permission is granted.
					permissionRequestCode = PermissionHelper.REQUEST_CODE;
					pendingPosition = position;
					// check whether we've been granted permission to write to external storage
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

							// we should provide UI to explain why we need the permission

							String message = getString(R.string.file_save_permission_request);

							// The same listener is attached to both dialog buttons. Only the
							// positive button goes on to request the permission.
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which != DialogInterface.BUTTON_POSITIVE) {
										return;
									}
									ActivityCompat.requestPermissions(Gallery225033.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								}
							};

							android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setMessage(message);
							builder.setPositiveButton(android.R.string.ok, listener);
							builder.setNegativeButton(android.R.string.cancel, listener);
							builder.create().show();
							return true;
						}

						// request permission
						ActivityCompat.requestPermissions(this, new String[]{
								Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionHelper.REQUEST_CODE);
						// result will be provided in the onRequestPermissionsResult() method
					} else {
						setAsWallpaper(position);
					}
				}
				return true;
				
			// Group 2 is consumed without doing anything.
			case 2:
				return true;
				
			case 3:
				if (shareEnabled) {
					Intent intent = null;
					
					if (shareEnabled) {
						intent = new Intent(Intent.ACTION_SEND);  
						 intent.setType("image/jpeg");
					
						 String path = getPhotoPath(position);
						 if (path != "") {
							 // Set up the content:
							 intent.putExtra(Intent.EXTRA_STREAM, 
									 	 Uri.parse("content://com.mivorio.dev623845.app995789.provider.FileAssetProvider/" + path));
							 	
							 intent = Intent.createChooser(intent, getString(R.string.share_using));
						 }
						 else {
							 intent = null;
						 }
					}
					if (intent != null) {
						startActivity(intent);
						return true;
					}
				}				
				return true;

			default:
				return super.onContextItemSelected(item);
			}
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PermissionHelper.REQUEST_CODE: {
            	
                // If the request is canceled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                	// retry the wallpaper save that was initiated earlier..
                	setAsWallpaper(pendingPosition);
                } 
                return;
            }
                
            default: {
            	
                // didn't handle the result.
        		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        		
                break;
            }
        }

        return;
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
