/*
 * Lets the user pick pictures from the device's media store, with an optional camera tile, and
 * returns them to the caller. The companion's launchers put the limits into the intent. initData
 * reads them, initView wires the grid and the done button, and start queries the media store into
 * allImages and folders. The grid shows whichever list shown points to, and chooseFolder switches
 * it between the whole list and one folder. Taps on pictures go to onPick and taps on the camera
 * tile go to takePhoto; both edit selected, which finishWithResult hands back.
 */
package com.dravelin.com.wzsb.image

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.glide.ImageLoaderUtils
import com.dravelin.com.wzsb.showToast
import kotlinx.android.synthetic.main.activity_image_select.*
import kotlinx.android.synthetic.main.item_image_select.view.*
import java.io.File

/**
 * 选择图片: the device's pictures by folder; returns the chosen ones as an ArrayList of
 * ImageEntity under EXTRA_RESULT with RESULT_OK.
 */
class ImageSelectActivity : BaseActivity() {

    companion object {
        const val EXTRA_RESULT = "EXTRA_RESULT"
        private const val EXTRA_MAX = "max"
        private const val EXTRA_SELECTED = "selected"
        private const val EXTRA_CAMERA = "show_camera"
        private const val EXTRA_ONLY_ONE = "only_one"
        /**
         * Request code for the camera; onActivityResult also requires a pending cameraUri before
         * it acts.
         */
        private const val CAMERA_CODE = 1

        /**
         * Up to max pictures, starting from selected (may be null); showCamera adds a tile that
         * takes a new photo.
         */
        fun showImageSelect(activity: Activity, max: Int, selected: ArrayList<ImageEntity>?, showCamera: Boolean, requestCode: Int) {
            val intent = Intent(activity, ImageSelectActivity::class.java)
            intent.putExtra(EXTRA_MAX, max)
            // A null selection becomes an empty list, so initData always finds a list.
            intent.putExtra(EXTRA_SELECTED, selected ?: arrayListOf<ImageEntity>())
            intent.putExtra(EXTRA_CAMERA, showCamera)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * One picture: the first tap returns it.
         */
        fun showImageSelectOnlyOne(activity: Activity, showCamera: Boolean, requestCode: Int) {
            val intent = Intent(activity, ImageSelectActivity::class.java)
            intent.putExtra(EXTRA_MAX, 1)
            // No selection is passed, so initData keeps the empty default.
            intent.putExtra(EXTRA_ONLY_ONE, true)
            intent.putExtra(EXTRA_CAMERA, showCamera)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * These defaults hold when an extra is absent, and initData falls back to the same values; a
     * bare intent picks at most one picture without a camera tile.
     */
    private var max = 1
    private var onlyOne = false
    private var showCamera = false
    private var selected = arrayListOf<ImageEntity>()

    // Every picture, newest first, and the same by folder path.
    private val allImages = arrayListOf<ImageEntity>()
    private val folders = linkedMapOf<String, ArrayList<ImageEntity>>()
    /**
     * Refers to allImages itself, so loadImages clearing and refilling it shows through;
     * chooseFolder points it at one folder's list.
     */
    private var shown: List<ImageEntity> = allImages

    /**
     * The media store entry the camera was told to write to; set only while a capture is pending
     * and cleared when its result arrives.
     */
    private var cameraUri: Uri? = null
    private val adapter = ImageAdapter()

    override fun layoutId(): Int = R.layout.activity_image_select

    override fun initData() {
        max = intent.getIntExtra(EXTRA_MAX, 1)
        onlyOne = intent.getBooleanExtra(EXTRA_ONLY_ONE, false)
        showCamera = intent.getBooleanExtra(EXTRA_CAMERA, false)
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra(EXTRA_SELECTED) as? ArrayList<ImageEntity>)?.let { selected = it }
    }

    override fun initView() {
        imageSelectList.layoutManager = GridLayoutManager(this, 3)
        imageSelectList.adapter = adapter
        imageSelectFolder.setOnClickListener { chooseFolder() }
        // Single mode has no done button: onPick and the camera result finish the screen
        // themselves.
        imageSelectDone.visibility = if (onlyOne) View.GONE else View.VISIBLE
        imageSelectDone.setOnClickListener { finishWithResult() }
        updateDone()
    }

    override fun start() {
        loadImages()
    }

    private fun loadImages() {
        allImages.clear()
        folders.clear()
        val columns = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED)
        // Sorted by DATE_ADDED descending, so allImages runs newest first; each folder list is
        // filled in the same pass and is newest first too.
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { c ->
            while (c.moveToNext()) {
                // Rows without a file path are skipped; the getString and getLong indices follow
                // the order of columns.
                val path = c.getString(0) ?: continue
                // A time above 0 marks a picture of the device (ImageSelectAdapter, ImagePresenter).
                val image = ImageEntity(path, c.getString(1) ?: File(path).name, Math.max(c.getLong(2), 1L))
                allImages.add(image)
                // Keyed by parent directory path; a linked map keeps folders in the order their
                // newest picture was met, and a path with no parent goes under the empty key.
                folders.getOrPut(File(path).parent ?: "") { arrayListOf() }.add(image)
            }
        }
        // After a reload the grid goes back to the whole list, whatever folder was chosen before.
        shown = allImages
        adapter.notifyDataSetChanged()
    }

    private fun chooseFolder() {
        // Entry 0 stands for the whole list, and entry n stands for the nth folder, so which
        // indexes keys directly; with folders a and b, keys is "", a, b and tapping 2 shows b.
        val keys = arrayListOf("")
        keys.addAll(folders.keys)
        val names = keys.map { key ->
            if (key == "") "全部图片 (${allImages.size})" else "${File(key).name} (${folders[key]!!.size})"
        }
        AlertDialog.Builder(this)
                .setItems(names.toTypedArray()) { _, which ->
                    shown = if (which == 0) allImages else folders[keys[which]]!!
                    imageSelectFolder.text = if (which == 0) "全部图片" else File(keys[which]).name
                    adapter.notifyDataSetChanged()
                }
                .show()
    }

    private fun onPick(image: ImageEntity) {
        // Pictures are matched by path rather than identity, since selected may hold instances
        // that came in through the intent.
        val index = selected.indexOfFirst { it.path == image.path }
        when {
            // Single mode skips toggling and the limit: the tapped picture replaces any earlier
            // choice and is returned at once.
            onlyOne -> {
                selected = arrayListOf(image)
                finishWithResult()
                return
            }
            // Unchoosing works even at the limit, but adding does not; with max 3 and three
            // chosen, tapping a fourth shows the toast and changes nothing.
            index >= 0 -> selected.removeAt(index)
            selected.size >= max -> {
                showToast("最多选择${max}张图片")
                return
            }
            else -> selected.add(image)
        }
        // Redraws the whole grid so every tile's tick matches selected, then updates the counter.
        adapter.notifyDataSetChanged()
        updateDone()
    }

    private fun takePhoto() {
        // The photo is added only after capture, so the limit is checked before the camera opens;
        // single mode replaces its choice instead and needs no check.
        if (!onlyOne && selected.size >= max) {
            showToast("最多选择${max}张图片")
            return
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) == null) {
            showToast("没有可用的相机")
            return
        }
        // The camera writes into a new entry of the media store, which names its file.
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues()) ?: return
        // Kept so onActivityResult can read the path back or delete the entry if the capture is
        // cancelled.
        cameraUri = uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, CAMERA_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = cameraUri
        // Results of other requests, and camera results with no pending entry, are left alone.
        if (requestCode != CAMERA_CODE || uri == null) return
        // Cleared before handling, so the entry is acted on only once.
        cameraUri = null
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled capture leaves behind the entry that takePhoto inserted, so it is
            // removed.
            contentResolver.delete(uri, null, null)
            return
        }
        // The new photo joins the chosen ones and the picker returns.
        contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { c ->
            val path = if (c.moveToFirst()) c.getString(0) else null
            // An entry with no readable path adds nothing, and the picker stays open.
            if (path != null) {
                if (onlyOne) selected.clear()
                // Time in seconds, like DATE_ADDED, and so above 0 like the times of the other
                // device pictures.
                selected.add(ImageEntity(path, File(path).name, System.currentTimeMillis() / 1000))
                finishWithResult()
            }
        }
    }

    private fun updateDone() {
        imageSelectDone.text = "完成(${selected.size}/$max)"
    }

    private fun finishWithResult() {
        val intent = Intent()
        // selected is an ArrayList of Serializable ImageEntity, so it travels as a Serializable
        // extra; in single mode it holds one picture.
        intent.putExtra(EXTRA_RESULT, selected)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The camera tile (when shown) first, then the pictures of the chosen folder.
     */
    private inner class ImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * 1 when the camera tile leads the grid, so adapter position p shows shown[p - offset];
         * with the tile, position 1 is the first picture.
         */
        private val offset get() = if (showCamera) 1 else 0

        override fun getItemCount() = shown.size + offset

        /**
         * Type 1 is the camera tile; holders are recycled per type, so the label and click handler
         * set at creation stay with the tile.
         */
        override fun getItemViewType(position: Int) = if (position < offset) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_select, parent, false)
            if (viewType == 1) {
                view.itemImageSelectMark.text = "拍照"
                view.itemImageSelectMark.gravity = Gravity.CENTER
                view.itemImageSelectMark.setBackgroundColor(0xFF757575.toInt())
                // Set once at creation, because onBindViewHolder returns early for the tile.
                view.setOnClickListener { takePhoto() }
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (position < offset) return
            val image = shown[position - offset]
            ImageLoaderUtils.initImageSelect(this@ImageSelectActivity, image.path, holder.itemView.itemImageSelectPic)
            // A chosen picture is tinted and ticked.
            val chosen = selected.any { it.path == image.path }
            holder.itemView.itemImageSelectMark.text = if (chosen) "✓" else ""
            holder.itemView.itemImageSelectMark.setBackgroundColor(if (chosen) 0x661E88E5 else 0)
            // Set on every bind, because a recycled holder may now show a different picture.
            holder.itemView.setOnClickListener { onPick(image) }
        }
    }
}
