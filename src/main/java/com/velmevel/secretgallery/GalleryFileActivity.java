/*
 * Shows a list of files as a three-column grid of square thumbnails and lets the user open,
 * select, move, delete or mail them. The paths arrive in the launching intent's "childList" extra:
 * bind() stores them in the "secret" preferences and in fileList on a worker thread, then
 * layoutHandler builds the rows on the main thread and starts one LoadGalleryTask per cell. A
 * tapped cell opens a viewer in gallery mode and toggles its selection in selection mode.
 * selectedView and allImageView, both keyed by absolute path, are shared by the buttons and tasks.
 * HideDeleteTask copies or deletes the selected files, trims the stored list through setChildList,
 * and redraws the grid from fileList when it finishes.
 */
package com.velmevel.secretgallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmevel.secretgallery.task.SendMailTask;
import com.velmevel.secretgallery.vo.ConstValues;
import com.velmevel.secretgallery.vo.GalleryVO;
import com.velmevel.secretgallery.vo.SharedData;
import com.velmevel.utils.Alert;
import com.velmevel.utils.BaseActivity;
import com.velmevel.utils.Confirm;
import com.velmevel.utils.DeviceUtils;
import com.velmevel.utils.EnhancedAsyncTask;
import com.velmevel.utils.FileUtils;
import com.velmevel.utils.ImageUtils;
import com.velmevel.utils.Preference;
import com.velmevel.utils.Progress;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * onCreate runs the four BaseActivity init steps in a fixed order, since later steps read fields
 * set by earlier ones.
 */
public class GalleryFileActivity extends Activity implements BaseActivity
{
  /**
   * True while a tap opens the file; false in selection mode, where a tap toggles selection and
   * the action bar is shown.
   */
  private boolean isGalleryMode;
  /**
   * Side in pixels of each square cell and thumbnail: screen width divided by COLUMN_SIZE, e.g.
   * 1080 / 3 = 360.
   */
  private float itemWidth;
  private int deviceWidth;
  /**
   * Used as inSampleSize for the thumbnail decode and for the play-arrow resource; BitmapFactory
   * then decodes at a quarter of each side.
   */
  private final int SAMPLE_SIZE = 4;
  private final int COLUMN_SIZE = 3;
  
  /**
   * layout holds the grid rows; modeLayout is the selection action bar, collapsed to 0 by 0 while
   * in gallery mode.
   */
  private LinearLayout layout, modeLayout;
  private TextView textCurrentMode;
  private Button btnChangeMode, btnDelete, btnHide, btnMail;
  private Button btnSelectAll, btnUnSelect;
  
  /**
   * Files currently shown, in grid order; getSelectedItem takes files out of it and setChildList
   * rebuilds it.
   */
  private List<File> fileList;
  /**
   * selectedView holds the selected cells; allImageView holds only cells whose thumbnail loaded,
   * so Select all and unselect reach only those.
   */
  private Map<String, ImageView> selectedView, allImageView;
  /**
   * Destination folder name to full path, read by HideDeleteTask in hidden mode.
   */
  private Map<String, String> pathMap;
  
  private Preference pref;
  private SharedData sd;
  
  /**
   * Taken from the "mode" extra; "hidden" relabels Hide as Show and changes where files are
   * copied.
   */
  private String mode;
  
  /**
   * Builds the grid on the main thread, so bind() can fill fileList on a worker thread and then
   * post here.
   */
  public Handler layoutHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      LinearLayout childLayout = null;
      for(int i = 0; i < fileList.size(); i++)
      {
        // A new row starts every COLUMN_SIZE files, and the finished row is added only when the
        // next one begins; e.g. 7 files give rows of 3, 3 and 1.
        if(i % COLUMN_SIZE == 0)
        {
          if(childLayout != null)
          {
            layout.addView(childLayout);
          }
          
          childLayout = new LinearLayout(GalleryFileActivity.this);
          childLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) itemWidth));
          childLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        
        if(childLayout != null)
        {
          ImageView image = new ImageView(GalleryFileActivity.this);
          image.setLayoutParams(new LinearLayout.LayoutParams((int) itemWidth, (int) itemWidth));
          image.setPadding(10, 10, 10, 10);
          image.setBackgroundResource(R.drawable.image_layout);
          // The icon is a placeholder that stays if the task yields no bitmap.
          image.setImageResource(R.drawable.icon);
          childLayout.addView(image);
          
          LoadGalleryTask task = new LoadGalleryTask(GalleryFileActivity.this, image);
          task.execute(fileList.get(i).getAbsolutePath());
        }
      }
      
      // Adds the last, possibly partial, row that the loop never reaches; with an empty fileList
      // nothing is added.
      if(childLayout != null)
      {
        layout.addView(childLayout);
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.gallery_file);

    // initLayout needs deviceWidth and mode from initData, and the listeners need the views from
    // initLayout.
    initData();
    initHelper();
    initLayout();
    initLayoutListener();
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    // The receiver is registered on every start and dropped on pause; it shows a progress dialog
    // while the media scanner runs.
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
    intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
    intentFilter.addDataScheme("file");
    registerReceiver(mReceiver, intentFilter);

    // The grid is built only when the "bind" preference is true, and clearing it first makes that
    // one-shot, so later starts, such as coming back from a viewer, keep the grid as is.
    boolean bind = pref.getBoolean("bind");
    if(bind)
    {
      pref.putBoolean("bind", false);
      bind();
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    try
    {
      // unregisterReceiver throws if the receiver is not registered at that moment; the exception
      // is ignored.
      unregisterReceiver(mReceiver);
    }
    catch(Exception e)
    {
    }

    // fileList stays: the grid is not rebuilt on return (bind is one-shot), and its cells still
    // stand for those files.
    selectedView = new HashMap<String, ImageView>();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Both viewers are started with request 100, and a result of 100 with a "path" drops that file
    // from the stored list and fileList before the grid is rebuilt; the result code is also passed
    // on to this activity's caller.
    if(requestCode == 100 && resultCode == 100)
    {
      setResult(resultCode);
      String path = data.getStringExtra("path");
      if(path != null)
      {
        setChildList(path);
        layout.removeAllViews();
        layoutHandler.sendEmptyMessage(0);
      }
    }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean returnVal = false;
    if(event.getAction() == KeyEvent.ACTION_DOWN)
    {
      switch(keyCode)
      {
        case KeyEvent.KEYCODE_BACK:
          // In selection mode Back only leaves selection mode; in gallery mode it finishes the
          // activity.
          if(!isGalleryMode)
          {
            changeMode();
            returnVal = false;
          }
          else
          {
            finish();
            returnVal = true;
          }
          break;
        default:
          returnVal = super.onKeyDown(keyCode, event);
          break;
      }
    }
    else
    {
      returnVal = super.onKeyDown(keyCode, event);
    }
    return returnVal;
  }

  @Override
  public void initData()
  {
    mode = getIntent().getStringExtra("mode");

    sd = (SharedData) getApplicationContext();
    deviceWidth = DeviceUtils.getDisplay(this).getWidth();

    isGalleryMode = true;

    // init variables
    itemWidth = DeviceUtils.getDisplay(this).getWidth();
    itemWidth = itemWidth / COLUMN_SIZE;

    selectedView = new HashMap<String, ImageView>();
    pathMap = new HashMap<String, String>();
    allImageView = new HashMap<String, ImageView>();
  }

  @Override
  public void initHelper()
  {
    pref = new Preference(this, "secret");
  }

  @Override
  public void initLayout()
  {
    layout = findViewById(R.id.gallery_file_layout);
    modeLayout = findViewById(R.id.gallery_file_hidden_layout);
    btnChangeMode = findViewById(R.id.gallery_file_change_mode);
    btnHide = findViewById(R.id.gallery_file_hide);
    btnDelete = findViewById(R.id.gallery_file_delete);
    btnMail = findViewById(R.id.gallery_file_mail);
    btnSelectAll = findViewById(R.id.gallery_select_all);
    btnUnSelect = findViewById(R.id.gallery_unselect);
    textCurrentMode = findViewById(R.id.gallery_file_current_mode);
    
    // Widths are fractions of the screen at a height of 100 px: the top bar is 0.75 + 0.25 and the
    // action bar is 0.16 + 0.2 + 0.16 + 0.24 + 0.24, each filling the width.
    textCurrentMode.setLayoutParams(new LinearLayout.LayoutParams((int) (deviceWidth * 0.75), 100));
    btnChangeMode.setLayoutParams(new LinearLayout.LayoutParams((int) (deviceWidth * 0.25), 100));
    btnHide.setLayoutParams(new LinearLayout.LayoutParams((int) (deviceWidth * 0.16), 100));
    btnDelete.setLayoutParams(new LinearLayout.LayoutParams((int) (deviceWidth * 0.2), 100));
    btnMail.setLayoutParams(new LinearLayout.LayoutParams((int) (deviceWidth * 0.16), 100));
    btnSelectAll.setLayoutParams(new LinearLayout.LayoutParams((int) (deviceWidth * 0.24), 100));
    btnUnSelect.setLayoutParams(new LinearLayout.LayoutParams((int) (deviceWidth * 0.24), 100));
    
    
    // Collapsed because the activity opens in gallery mode.
    modeLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    
    if(mode.equals("hidden"))
    {
      btnHide.setText(getString(R.string.show));
    }
  }

  @Override
  public void initLayoutListener()
  {
    btnChangeMode.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        changeMode();
      }
    });
    
    btnSelectAll.setOnClickListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View v)
      {
        // Starting from an empty selection, each toggle below selects its cell, so every loaded
        // cell ends up selected whatever was selected before.
        selectedView = new HashMap<String, ImageView>();
        for(String path : allImageView.keySet())
        {
          selectImageView(path, allImageView.get(path));
        }
      }
    });
    
    btnUnSelect.setOnClickListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View v)
      {
        unselect();
        
      }
    });
    
    btnDelete.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Confirm.show(GalleryFileActivity.this, getString(R.string.alert), getString(R.string.alert_delete), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            // getSelectedItem also takes these files out of fileList, so the redraw after the task
            // leaves them out.
            List<File> selectedItem = getSelectedItem();
            HideDeleteTask task = new HideDeleteTask(GalleryFileActivity.this, selectedItem, true);
            // The task clears the grid and redraws it once it is done.
            task.execute(new String[] {});
          }
        });
      }
    });

    btnHide.setOnClickListener(new View.OnClickListener()
    {
      // Names shown in the destination dialog; the last entry is always the create-folder item.
      private List<String> dirList;

      public void onClick(View view)
      {
        if(selectedView.size() <= 0)
        {
          Alert.show(GalleryFileActivity.this, getString(R.string.alert), getString(R.string.alert_select_image));
        }
        else
        {
          dirList = new ArrayList<String>();
          if(mode.equals("hidden"))
          {
            List<GalleryVO> galleryList = sd.getGalleryList();
            for(GalleryVO vo : galleryList)
            {
              dirList.add(vo.getName());
              pathMap.put(vo.getName(), vo.getPath());
            }
          }
          else
          {
            File dir = new File(ConstValues.MAIN_PATH);

            if(dir.isDirectory())
            {
              File[] childs = dir.listFiles();
              for(File f : childs)
              {
                if(f.isDirectory())
                {
                  dirList.add(f.getName());
                }
              }
            }
          }

          // Appended last so that index dirList.size() - 1 identifies it in the click handler.
          dirList.add(getString(R.string.const_create_dir));

          final Dialog dialog = new Dialog(GalleryFileActivity.this);
          dialog.setContentView(R.layout.dialog_dir_list);

          dialog.setTitle(getString(R.string.title_select_directory));

          ListView list = dialog.findViewById(R.id.dialog_dir_list);
          ArrayAdapter<String> adapter = new ArrayAdapter<String>(GalleryFileActivity.this, android.R.layout.simple_list_item_1, dirList);
          list.setAdapter(adapter);

          list.setOnItemClickListener(new AdapterView.OnItemClickListener()
          {
            public void onItemClick(AdapterView<?> av, View v, int index, long id)
            {
              if(index == dirList.size() - 1)
              {
                final Dialog inputDialog = new Dialog(GalleryFileActivity.this);
                inputDialog.setContentView(R.layout.dialog_dir_input);

                inputDialog.setTitle(getString(R.string.title_enter_dir_name));
                final EditText editName = inputDialog.findViewById(R.id.dialog_dir_input_name);
                Button btnCreate = inputDialog.findViewById(R.id.dialog_dir_input_create);
                
                editName.setLayoutParams(new LinearLayout.LayoutParams((int) (deviceWidth * 0.55), 100));
                btnCreate.setLayoutParams(new LinearLayout.LayoutParams((int) (deviceWidth * 0.25), 100));

                btnCreate.setOnClickListener(new View.OnClickListener()
                {
                  @Override
                  public void onClick(View view)
                  {
                    // The typed name becomes a subfolder of MAIN_PATH, or in hidden mode a gallery
                    // folder in DCIM, and is passed as the destination folder name.
                    final String name = editName.getText().toString();
                    File dir = new File((mode.equals("hidden") ? Environment.getExternalStorageDirectory() + "/DCIM/" : ConstValues.MAIN_PATH) + name + "/");
                    // Needed in hidden mode, where HideDeleteTask finds the destination only
                    // through pathMap.
                    pathMap.put(name, dir.getPath());
                    if(!dir.isDirectory())
                    {
                      dir.mkdirs();
                    }
                    List<File> selectedItem = getSelectedItem();
                    HideDeleteTask task = new HideDeleteTask(GalleryFileActivity.this, selectedItem, false);
                    task.execute(new String[] {name});

                    // Both dialogs close once the task is started, without waiting for it.
                    inputDialog.dismiss();
                    dialog.dismiss();
                  }
                });
                
                inputDialog.show();
              }
              else
              {
                // An existing folder is passed by its name alone, as in the create branch.
                String dirName = dirList.get(index);
                List<File> selectedItem = getSelectedItem();
                HideDeleteTask task = new HideDeleteTask(GalleryFileActivity.this, selectedItem, false);
                task.execute(new String[] {dirName});

                dialog.dismiss();
              }
            }
          });
          dialog.show();
        }
      }
    });

    btnMail.setOnClickListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View view)
      {
        // The last address used is offered as the default, and the typed one is saved in its place
        // on send.
        final String address = pref.getString("address");

        final Dialog inputDialog = new Dialog(GalleryFileActivity.this);
        inputDialog.setContentView(R.layout.dialog_dir_input);

        inputDialog.setTitle(getString(R.string.title_enter_email_address));
        final EditText editName = inputDialog.findViewById(R.id.dialog_dir_input_name);
        Button btnCreate = inputDialog.findViewById(R.id.dialog_dir_input_create);

        editName.setText(address);
        btnCreate.setText(getString(R.string.send));
        
        editName.setLayoutParams(new LinearLayout.LayoutParams((int) (deviceWidth * 0.55), 100));
        btnCreate.setLayoutParams(new LinearLayout.LayoutParams((int) (deviceWidth * 0.25), 100));
        
        
        btnCreate.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            final String address = editName.getText().toString().trim();
            pref.putString("address", address);

            // Sums the selected files' sizes in bytes and converts them to megabytes, e.g. 3 files
            // of 10,485,760 bytes give 31,457,280 / 1024 / 1024 = 30 MB.
            float size = 0F;
            
            Set<String> keys = selectedView.keySet();
            // The files come from the selection keys; unlike hide and delete, mailing leaves
            // fileList and the grid unchanged.
            String[] paths = keys.toArray(new String[keys.size()]);
            final File[] files = new File[keys.size()];
            for(int i = 0; i < files.length; i++)
            {
              files[i] = new File(paths[i]);
              size += files[i].length();
            }
            
            size = size/1024/1024;
            
            // At 25 MB or more only an alert with the total is shown and nothing is sent.
            if(size >= 25)
            {
              Alert.show(GalleryFileActivity.this, getString(R.string.alert), getString(R.string.alert_size_over1) + " " + String.format("%.2f", size) + "MB.\n " + getString(R.string.alert_size_over2));
            }
            else
            {
              Confirm.show(GalleryFileActivity.this, getString(R.string.confirm), getString(R.string.confirm_mail1) + " " + String.format("%.2f", size) + "MB.\n" + getString(R.string.confirm_mail2), new DialogInterface.OnClickListener()
              {
                @Override
                public void onClick(DialogInterface dialoginterface, int i)
                {
                  // Clearing the selection does not affect the send, because files was already
                  // built from it.
                  unselect();
                  SendMailTask task = new SendMailTask(GalleryFileActivity.this, inputDialog, files);
                  task.execute(new String[] {address});
                }
              });
            }
          }
        });
        inputDialog.show();
      }
    });
  }

  private BroadcastReceiver mReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // ACTION_MEDIA_SCANNER_STARTED opens the progress dialog and ACTION_MEDIA_SCANNER_FINISHED
      // closes it; other actions are ignored.
      if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED))
      {
        Progress.show(GalleryFileActivity.this, "Please wait a second", "Media scanning...");
      }
      else if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
      {
        Progress.dismiss();
      }
    }
  };

  /**
   * For each selected path, moves the matching File out of fileList into the result; break stops
   * the scan right after the removal. Selected paths not in fileList are skipped, and the result
   * follows HashMap key order, not grid order.
   */
  private List<File> getSelectedItem()
  {
    List<File> selectedItem = new ArrayList<File>();
    for(String key : selectedView.keySet())
    {
      for(int i = 0; i < fileList.size(); i++)
      {
        if(fileList.get(i).getAbsolutePath().equals(key))
        {
          selectedItem.add(fileList.get(i));

          fileList.remove(i);
          break;
        }
      }
    }
    return selectedItem;
  }

  /**
   * Runs on a worker thread: the intent's paths are saved as the "childList" preference so
   * setChildList can trim them later, fileList is filled, and only then is the main thread told to
   * draw.
   */
  private void bind()
  {
    layout.removeAllViews();
    Thread t = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        String[] childs = getIntent().getStringArrayExtra("childList");
        pref.putStringArray("childList", childs);

        fileList = new ArrayList<File>();
        for(int i = 0; i < childs.length; i++)
        {
          fileList.add(new File(childs[i]));
        }
        layoutHandler.sendEmptyMessage(0);
        
      }
    });
    t.start();
  }

  /**
   * Keys are copied to an array first because selectImageView removes entries from selectedView,
   * which would break iteration over its live key set.
   */
  private void unselect()
  {
    Set<String> keyset = selectedView.keySet();
    if(keyset != null)
    {
      String[] keys = keyset.toArray(new String[keyset.size()]);
      for(int i = 0; i < keys.length; i++)
      {
        selectImageView(keys[i], allImageView.get(keys[i]));
      }
    }
  }
  
  private void changeMode()
  {
    // Leaving selection mode resets every selected cell's background, empties the selection and
    // collapses the action bar.
    if(!isGalleryMode)
    {
      for(String key : selectedView.keySet())
      {
        selectedView.get(key).setBackgroundResource(R.drawable.image_layout);
      }
      selectedView = new HashMap<String, ImageView>();
      textCurrentMode.setText(getString(R.string.gallery_mode));
      isGalleryMode = true;
      modeLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
      modeLayout.setVisibility(LinearLayout.INVISIBLE);
      
      unselect();
    }
    else
    {
      textCurrentMode.setText(getString(R.string.select_mode));
      isGalleryMode = false;
      // Entering selection mode opens the action bar at full width and 100 px high.
      modeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100));
      modeLayout.setVisibility(LinearLayout.VISIBLE);
    }
  }
  
  /**
   * Toggles one cell: a selected path gets its normal background back and is removed, and any
   * other gets the selection border and is added.
   */
  private void selectImageView(String path, ImageView imageView)
  {
    if(selectedView.containsKey(path))
    {
      imageView.setBackgroundResource(R.drawable.image_layout);
      selectedView.remove(path);
    }
    else
    {
      imageView.setBackgroundResource(R.drawable.selection_border);
      selectedView.put(path, imageView);
    }
  }
  
  /**
   * Rebuilds fileList from the stored "childList" without every entry equal to path and stores the
   * shorter list, e.g. [a, b, c] with path b gives [a, c].
   */
  private void setChildList(String path)
  {
    String[] list = pref.getStringArray("childList");
    List<String> remainList = new ArrayList<String>();
    
    fileList = new ArrayList<File>();
    for(String s : list)
    {
      if(!s.equals(path))
      {
        remainList.add(s);
        fileList.add(new File(s));
      }
    }
    pref.putStringArray("childList", remainList.toArray(new String[remainList.size()]));
  }
  
  /**
   * Decodes one file into a square thumbnail off the main thread and wires the cell's tap handler
   * once the thumbnail arrives.
   */
  private class LoadGalleryTask extends EnhancedAsyncTask<String, String, Bitmap, GalleryFileActivity>
  {
    private String path;
    private ImageView imageView;
    private boolean isVideo;
    
    public LoadGalleryTask(GalleryFileActivity target, ImageView imageView)
    {
      super(target);
      this.imageView = imageView;
      mProgressDialogEnabled = false;
    }
    
    @Override
    protected Bitmap doInBackground(GalleryFileActivity target, String... params)
    {
      // Kept on the task because onPostExecute and the tap handler both use it.
      path = params[0];
      
      Bitmap bitmap = null;
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = SAMPLE_SIZE;
      
      // A null result means the file was not decodable as an image, which sends it to the video
      // branch.
      bitmap = ImageUtils.getFixedBitmap(path, options);
      if(bitmap == null)
      {
        // not decodable as an image: treat as video and draw a play arrow over its thumbnail
        isVideo = true;
        
        // Target cell of itemWidth by itemWidth into which the video frame and play arrow are
        // drawn.
        Bitmap cell = Bitmap.createBitmap((int)itemWidth, (int)itemWidth, Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(cell);
        
        bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        // Neither a photo nor a video: no thumbnail, and the cell keeps its placeholder.
        if(bitmap == null)
        {
          return null;
        }
        // Crops the centre square: a 480 by 640 frame starts at y = 320 - 240 = 80 and keeps 480
        // by 480; a 512 by 384 frame starts at x = 256 - 192 = 64 and keeps 384 by 384.
        if(bitmap.getHeight() > bitmap.getWidth())
        {
          bitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight()/2 - (bitmap.getWidth()/2), bitmap.getWidth(), bitmap.getWidth()); 
        }
        else
        {
          bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth()/2 - bitmap.getHeight()/2), 0, bitmap.getHeight(), bitmap.getHeight());
        }
        
        // Decoded with the same options, so at a quarter of each side of the resource.
        Bitmap arrows = BitmapFactory.decodeResource(getResources(), R.drawable.arrow, options);
        
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, (int) itemWidth, (int) itemWidth, true), new Matrix(), null);
        // The arrow is centred from half the cell minus half the arrow's width on both axes.
        canvas.drawBitmap(arrows, (itemWidth / 2) - (arrows.getWidth() / 2), (itemWidth / 2) - (arrows.getWidth() / 2), null);
        canvas.save();
        
        bitmap = cell;
      }
      else
      {
        // Same centre-square crop as for video frames.
        if(bitmap.getHeight() > bitmap.getWidth())
        {
          bitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight()/2 - (bitmap.getWidth()/2), bitmap.getWidth(), bitmap.getWidth()); 
        }
        else
        {
          bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth()/2 - bitmap.getHeight()/2), 0, bitmap.getHeight(), bitmap.getHeight());
        }
      }
      
      // Every thumbnail ends up itemWidth square, cut from the middle square of the picture.
      bitmap = Bitmap.createScaledBitmap(bitmap, (int) itemWidth, (int) itemWidth, true);
      return bitmap;
    }
    
    @Override
    protected void onPostExecute(GalleryFileActivity target, Bitmap result)
    {
      // A null result adds no tap handler and no allImageView entry, so that cell can be neither
      // opened nor selected.
      if(result != null && imageView != null)
      {
        allImageView.put(path, imageView);
        imageView.setImageBitmap(result);
        imageView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            if(isGalleryMode)
            {
              if(isVideo)
              {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse(path);
                i.setDataAndType(u, "video/*");
                startActivityForResult(i, 100);     
              }
              else
              {
                Intent i = new Intent(GalleryFileActivity.this, ImageActivity.class);
                i.putExtra("path", path);
                i.putExtra("mode", mode);
                startActivityForResult(i, 100);
              }
            }
            else
            {
              // In selection mode a tap toggles this cell.
              selectImageView(path, imageView);
            }
          }
        });
      }
    }
  }
  
  /**
   * Copies the selected files to a chosen folder and deletes the originals, or only deletes them;
   * the constructor runs on the calling thread, clears the grid and sets the progress message.
   */
  private class HideDeleteTask extends EnhancedAsyncTask<String, String, Void, GalleryFileActivity>
  {
    private final String DEST_PATH = ConstValues.MAIN_PATH;
    private List<File> selectedItem;
    private boolean isDelete;
    
    public HideDeleteTask(GalleryFileActivity target, List<File> selectedItem, boolean isDelete)
    {
      super(target);
      // MAIN_PATH is created up front, since non-hidden destinations are built under it.
      File dir = new File(DEST_PATH);
      if(!dir.isDirectory())
      {
        dir.mkdirs();
      }
      
      this.selectedItem = selectedItem;
      this.isDelete = isDelete;
      mProgressCancelable = false;
      
      layout.removeAllViews();
      if(isDelete)
      {
        publishProgress(getString(R.string.progress_delete));
      }
      else
      {
        if(mode.equals("hidden"))
        {
          publishProgress(getString(R.string.progress_show));
        }
        else
        {
          publishProgress(getString(R.string.progress_hide));
        }
      }
    }
    
    @Override
    protected Void doInBackground(GalleryFileActivity target, String... params)
    {
      // Delete passes no parameters, so dirName stays empty.
      String dirName = "";
      if(params != null && params.length > 0)
      {
        dirName = params[0];
      }
      
      if(selectedItem != null)
      {
        for(File f : selectedItem)
        {
          // hidden copies get every '.' replaced by "@ext@" so media scanners skip them
          String fileName = f.getName();
          String changedName = "";
          // Walks the name backwards and prepends each character, e.g. "IMG_1.jpg" becomes
          // "IMG_1@ext@jpg".
          for(int i = fileName.length() - 1; i >= 0; i--)
          {
            if(fileName.charAt(i) == '.')
            {
              changedName = "@ext@" + changedName;
            }
            else
            {
              changedName = fileName.charAt(i) + changedName;
            }
          }
          
          try
          {
            File destFile = null;
            if(mode.equals("hidden"))
            {
              // Showing a hidden file copies it into the chosen gallery folder with "@ext@" turned
              // back into ".", e.g. "IMG_1@ext@jpg" becomes "IMG_1.jpg"; a trailing slash is added
              // when missing. Deleting in hidden mode needs no destination.
              if(!isDelete)
              {
                String dirPath = pathMap.get(dirName);
                dirPath += dirPath.endsWith("/") ? "" : "/";
                destFile = new File(dirPath + fileName.replace("@ext@", "."));
              }
            }
            else
            {
              // Hiding copies into MAIN_PATH/dirName under the changed name; on delete dirName is
              // empty and this path is unused.
              destFile = new File(DEST_PATH + dirName + "/" + changedName);
            }
            
            if(!isDelete)
            {
              // If the copy throws, the catch skips the delete and setChildList, so the original
              // stays on disk.
              FileUtils.copy(f, destFile);
            }
            f.delete();
            // Runs on the background thread and rebuilds fileList from the stored list less this
            // file.
            setChildList(f.getAbsolutePath());
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(GalleryFileActivity target, Void result)
    {
      // Asks for a rescan of DCIM, which the receiver shows as a progress dialog, and sets the
      // "hiddenRefresh" and "galleryRefresh" flags before redrawing the cleared grid from
      // fileList.
      sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/DCIM/")));
      pref.putBoolean("hiddenRefresh", true);
      pref.putBoolean("galleryRefresh", true);
      selectedView = new HashMap<String, ImageView>();
      layoutHandler.sendEmptyMessage(0);
    }
    
    @Override
    protected void onProgressUpdate(String... values)
    {
      // Only a single message replaces the dialog text; other calls leave it unchanged.
      if(values.length == 1)
      {
        mProgressDialog.setMessage(values[0]);
      }
    }
  }
}
