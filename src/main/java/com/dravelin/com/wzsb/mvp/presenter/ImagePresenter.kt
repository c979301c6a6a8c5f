package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.image.ImageCompressUtil
import com.dravelin.com.wzsb.image.ImageEntity
import com.dravelin.com.wzsb.mvp.contract.ImageContract
import com.dravelin.com.wzsb.mvp.model.SystemModel
import com.dravelin.com.wzsb.mvp.model.bean.ImageBean
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle
import com.dravelin.com.wzsb.utils.FileUtils

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ImagePresenter : BasePresenter<ImageContract.View>(), ImageContract.Presenter {

    private val systemModel by lazy {
        SystemModel()
    }

    override fun uploadImg(file: File, type: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // Compression runs synchronously on the calling thread before the request is built,
        // writing a copy at a path derived from the file name.
        val compressImagePath = FileUtils.initCompressImagePath(file.name)
        ImageCompressUtil.compressImage(file.absolutePath, compressImagePath)
        val compressFile = File(compressImagePath)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), compressFile)
        val body = MultipartBody.Part.createFormData("file", compressFile.name, requestFile)
        val disposable = systemModel.uploadImage(body).subscribe({
            compressFile.delete()
            mRootView?.run {
                dismissLoading()
                if (it.code == 200) {
                    setHttpUrl(it.data, type)
                } else {
                    showError(it.message, ErrorStatus.SERVER_ERROR)
                }
            }
        }, {
            compressFile.delete()
            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
        })
        addSubscription(disposable)
    }

    override fun uploadImg(list: ArrayList<ImageEntity>, oldList: List<ImageBean>, type: Int) {
        checkViewAttached()
        val uploadList = arrayListOf<ImageEntity>()
        val localUrl = arrayListOf<ImageEntity>()
        // time == -1 keeps an entry from oldList, time == 0 is skipped, anything else is uploaded
        list.forEach { entity ->
            when {
                (entity.time == -1L) -> localUrl.add(entity)
                (entity.time != 0L) -> uploadList.add(entity)
            }
        }
        // With nothing new to upload, no request is made and no loading indicator is shown. The
        // view gets only the old images whose uri equals a kept entry's path, so an empty input
        // list yields an empty result.
        if (uploadList.size == 0) {
            mRootView?.run {
                val retList = ArrayList<ImageBean>()
                // An old image is added once for every kept entry with the same path, so duplicate
                // paths add it more than once.
                oldList.forEach { img ->
                    localUrl.forEach { url ->
                        if (url.path == img.uri) {
                            retList.add(img)
                        }
                    }
                }
                setHttpUrl(retList, type)
            }
            return
        }
        mRootView?.showLoading()
        val uploadFiles = ArrayList<File>()
        // The array has exactly one slot per upload entry and every index is filled below, so
        // requireNoNulls finds no null.
        val parts: Array<MultipartBody.Part?> = arrayOfNulls(uploadList.size)
        uploadList.forEachIndexed { index, image ->
            val file = File(image.path)
            val compressImagePath = FileUtils.initCompressImagePath(file.name)
            ImageCompressUtil.compressImage(file.absolutePath, compressImagePath)
            val compressFile = File(compressImagePath)
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), compressFile)
            // The multi-upload form field is named files, unlike the single upload's file.
            val body = MultipartBody.Part.createFormData("files", compressFile.name, requestFile)
            parts[index] = body
            uploadFiles.add(compressFile)
        }
        val disposable = systemModel.uploadImages(parts.requireNoNulls()).subscribe({
            uploadFiles.forEach {
                it.delete()
            }
            mRootView?.run {
                dismissLoading()
                if (it.code == 200) {
                    // Newly uploaded records come first, followed by retained old images in
                    // oldList order. For a list with times -1, 0 and 5, only the third entry is
                    // uploaded and only the first is matched against oldList.
                    val retList = ArrayList<ImageBean>()
                    retList.addAll(it.data)
                    oldList.forEach { img ->
                        localUrl.forEach { url ->
                            if (url.path == img.uri) {
                                retList.add(img)
                            }
                        }
                    }
                    setHttpUrl(retList, type)
                } else {
                    showError(it.message, ErrorStatus.SERVER_ERROR)
                }
            }
        }, {
            uploadFiles.forEach {
                it.delete()
            }
            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
        })
        addSubscription(disposable)
    }

}
