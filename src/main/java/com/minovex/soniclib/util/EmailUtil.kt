/*
 * Opens an email composer for one recipient with a subject, an optional body and an optional file
 * attachment, and reports whether some activity was started. mailTo turns the attachment path into
 * a content Uri and first tries the attachment route: a chooser of per-app SEND_MULTIPLE intents,
 * then a generic ACTION_SEND chooser. It falls back to a plain mailto link when there is no usable
 * attachment or neither chooser can be started.
 */
package com.minovex.soniclib.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import com.minovex.soniclib.App
import java.io.File

object EmailUtil {
    @JvmStatic
    fun mailTo(mailTo: String, title:String, body: String?, attachment: String?):Boolean {
        val context: Context = App.sApp
        // The Uri is null when the path is null or empty, when the file does not exist, or when
        // FileProvider rejects the file.
        val fileUri:Uri? =	if(!TextUtils.isEmpty(attachment)) {
                val file = File(attachment)
                if(file.exists()) {uriFormFile(context, file)} else {null}
            } else {null}

        if(fileUri!=null) {
            if(sendEmailWithAttach(context,mailTo,title,body,fileUri)) return true
        }
        return sendEmailTextOnly(context,mailTo,title,body)
    }

    private fun uriFormFile(context:Context, f:File):Uri? {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider"; any exception, such as a file outside its configured paths, yields
        // null.
        return try {FileProvider.getUriForFile(context,context.packageName+ ".fileprovider",f)
        } catch (e:Exception) {null}
    }

    private fun createChooserByActionSend(context: Context, mailTo: String, title:String, body: String?,
                                          fileUri:Uri):Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(mailTo))
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        if(!TextUtils.isEmpty(body)) {intent.putExtra(Intent.EXTRA_TEXT, body)}
        intent.putExtra(Intent.EXTRA_STREAM, fileUri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return Intent.createChooser(intent, "Send mail...")
    }

    @Deprecated("")
    private fun createChooserByActionSendTo(context: Context, mailTo: String, title:String, body: String?,
                                            fileUri:Uri):Intent?{
        // This mailto intent is only used to find which activities handle email; each match then
        // gets its own explicit SEND_MULTIPLE intent carrying the attachment.
        val action = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mailTo, null))
        action.putExtra(Intent.EXTRA_SUBJECT, title);
        if(!TextUtils.isEmpty(body)) {action.putExtra(Intent.EXTRA_TEXT, body)}
        val uris = ArrayList<Uri>()
        uris.add(fileUri)
        val packageManager = context.packageManager
        val resInfo:List<ResolveInfo> = context.packageManager.queryIntentActivities(action,0)
        val intents = ArrayList<Intent>()
        for(info in resInfo){
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            intent.component = ComponentName(info.activityInfo.packageName,info.activityInfo.name)
            intent.putExtra(Intent.EXTRA_EMAIL,  arrayOf<String>(mailTo))
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            if(!TextUtils.isEmpty(body)) {intent.putExtra(Intent.EXTRA_TEXT, body)}
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            intents.add(LabeledIntent(intent,info.activityInfo.packageName,info.loadLabel(packageManager),info.icon))
        }
        if(intents.size >0){
            // The last match becomes the chooser's main target and the rest become extra entries:
            // with three apps, the third is the target and the first two go into
            // EXTRA_INITIAL_INTENTS.
            val chooser = Intent.createChooser(intents.removeAt(intents.size-1),"Send mail...")
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray())
            return chooser
        }
        Log.e("[mail]","no intent found for Action SendTo!")
        return null
    }

    private fun sendEmailWithAttach(context: Context, mailTo: String, title:String, body: String?, fileUri:Uri):Boolean{
        val intent = createChooserByActionSendTo(context, mailTo, title,body, fileUri)
        if(intent!=null && startIntent(context,intent)) return true
        val intent2 = createChooserByActionSend(context, mailTo, title,body, fileUri)
        return startIntent(context,intent2)
    }

    private fun sendEmailTextOnly(context:Context, mailTo:String, title:String, body:String?):Boolean {
        Log.e("[mail]","sendEmailTextOnly......")
        // Newlines become "</br>" before encoding, so "a\nb" is sent as "a</br>b" percent-encoded;
        // a null body gives an empty one.
        val bodyHtml = body?.replace("\n","</br>")?:""
        val uristr= "mailto:$mailTo?subject=${Uri.encode(title)}&body=${Uri.encode(bodyHtml)}"
        val uri= Uri.parse(uristr)
        return startIntent(context, Intent(Intent.ACTION_SENDTO,uri))
    }

    private fun startIntent(context: Context, intent: Intent):Boolean {
        try {
            // NEW_TASK is needed when the context is not an Activity; any failure, such as no
            // activity able to handle the intent, returns false.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

}
