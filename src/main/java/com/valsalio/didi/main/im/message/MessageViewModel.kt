/*
 * Drives a chat screen: it turns outgoing content into Message objects, encrypts text by
 * conversation type, sends it through ChatService, and feeds new, updated and removed messages to
 * the UI through LiveData. Sending runs sendMsg, which saves a local record and shows the message
 * at once, then sendNormalMsg, which encrypts and calls the server. Media is uploaded first, and
 * only the upload result is sent as content. Download, audio playback, translation, resend and
 * red-packet status changes all report through messageUpdateLiveData, so one observer redraws a
 * message whatever changed it.
 */
package com.valsalio.didi.main.im.message

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.api.ChatService
import com.valsalio.didi.app.MainApp
import com.valsalio.didi.base.BaseViewModel
import com.valsalio.didi.base.mvp.IView
import com.valsalio.didi.config.Config
import com.valsalio.didi.db.ChatHistoryTable
import com.valsalio.didi.db.MsgDao
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.main.im.audio.AudioPlayManager
import com.valsalio.didi.main.im.audio.IAudioPlayListener
import com.valsalio.didi.main.im.media.DownloadManager
import com.valsalio.didi.main.im.viewholder.FileMessageContentViewHolder
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.GroupDataBean
import com.valsalio.didi.model.MediaMsgBean
import com.valsalio.didi.model.Message
import com.valsalio.didi.model.MessageContent
import com.valsalio.didi.model.MessageResponse
import com.valsalio.didi.model.RedPacketRecord
import com.valsalio.didi.model.RedPacketStatus
import com.valsalio.didi.model.UiMessage
import com.valsalio.didi.model.UploadMedia
import com.valsalio.didi.utils.AESUtil
import com.valsalio.didi.utils.RSAUtil
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.UIUtils
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Implements OnReceiveMessageListener and registers with the singleton ChatManager in init, so
 * onCleared must remove it or the singleton would keep a reference and keep calling a cleared view
 * model.
 */
class MessageViewModel : BaseViewModel(), OnReceiveMessageListener {
    /**
     * Returned by both getMessages and loadNewMessages; both hand it out at once, while the load
     * they launch runs later.
     */
    internal val messages: MutableLiveData<List<UiMessage>> by lazy { MutableLiveData() }
    /**
     * Returned by loadOldMessages; getMessages triggers the same load but returns messages
     * instead, so the two callers observe different LiveData objects.
     */
    internal val oldMessageLive: MutableLiveData<List<UiMessage>> by lazy { MutableLiveData() }

    /**
     * Single-message stream: sendMsg puts each new outgoing message here before the server
     * answers, and onReceiveMessage puts each delivered one here. Both use setValue, so both paths
     * must run on the main thread.
     */
    private val messageLiveData: MutableLiveData<UiMessage> by lazy { MutableLiveData() }

    /**
     * Shared channel for in-place changes to an existing message (status, download progress,
     * playback, translation). Mostly written with postValue, which keeps only the latest value
     * until the main thread runs, so quick progress steps can be merged into one.
     */
    private val messageUpdateLiveData: MutableLiveData<UiMessage> by lazy { MutableLiveData() }

    /**
     * The sound message picked by the last playAudioMessage call; tapping the same message again
     * stops playback, and the player's stop and complete callbacks clear it.
     */
    private var toPlayAudioMessage: Message? = null

    /**
     * Gets a UiMessage wrapper of each message passed to deleteMessage, set before ChatManager
     * deletes it.
     */
    private val messageRemovedLiveData: MutableLiveData<UiMessage> by lazy { MutableLiveData() }
    internal val newMessageLiveData: MutableLiveData<List<UiMessage>> by lazy { MutableLiveData() }
    private val redPacketStatusLiveData: MutableLiveData<RedPacketStatus> by lazy { MutableLiveData() }
    /**
     * Sent as fromType on every outgoing request, both in the locally saved MessageResponse and in
     * the server call.
     */
    private val DEFAULT_FROM_TYPE = 999//默认类型
    /**
     * Page size for the first history load in getMessages.
     */
    internal val MESSAGE_LOAD_COUNT_PER_TIME = 30
    internal val msgDao: MsgDao by lazy { MsgDao() }

    init {
        ChatManager.Instance().addOnReceiveMessageListener(this)
    }

    /**
     * Builds the msgHeader JSON with one key, language, read from string resources; if that
     * resource held en it would be {"language":"en"}. sendMsg parses this string into
     * MsgHeaderBean and sendNormalMsg sends it raw, so both copies carry the same header.
     */
    private fun createMsgHeader(): String {
        //构造请求msgHeader请求参数
        val map: LinkedHashMap<String, String> = LinkedHashMap()
        val language =
            MainApp.getContext().getString(R.string.default_translate_language)

        map["language"] = language

        return Gson().toJson(map)
    }

    /**
     * Serializes an empty map on every call, so the reference body is always the JSON text {}.
     */
    private fun createRefMsgBody(): String {
        //构造请求refMsgBody请求参数
        val map: LinkedHashMap<String, String> = LinkedHashMap()
        return Gson().toJson(map)
    }

    /**
     * Mirrors the outgoing message into a MessageResponse for local storage, then hands off to
     * sendNormalMsg. strMsgBody is read here, before sendNormalMsg encrypts the content, so the
     * saved record and request.msgBody keep the unencrypted body.
     */
    private fun sendMsg(message: Message, forward: Boolean) {
        val fromId = message.conversation.targetId
        val targetType = message.conversation.type.value
        val targetId = message.conversation.target
        val headPic = message.conversation.targetIcon

        val strMsgHeader = createMsgHeader()
        val strRefMsgBody = createRefMsgBody()
        val strMsgBody = message.content.msgBody

        val request = MessageResponse()
        // reqId reuses msgUuid; reqId is the field receiverMsg passes to findText when it recovers
        // the text of one's own messages.
        request.reqId = message.msgUuid
        request.targetType = targetType
        request.targetId = fromId
        request.fromId = message.senderId
        request.fromType = DEFAULT_FROM_TYPE
        request.msgType = message.content.type
        request.timestamp = message.serverTime
        request.msgHeader = Gson().fromJson(strMsgHeader, MessageResponse.MsgHeaderBean::class.java)
        request.msgBody = Gson().fromJson(strMsgBody, MessageResponse.MsgBodyBean::class.java)
        request.refMsgBody =
            Gson().fromJson(strRefMsgBody, MessageResponse.RefMsgBodyBean::class.java)
        //默认发送消息
        request.msgDirection = MessageDirection.Send.value()
        request.messageStatus = message.status
        request.targetIcon = headPic
        request.targetName = targetId

        // Forwarded messages skip both the local save and the instant messageLiveData post; only
        // the server call below runs for them.
        if (!forward) {
            viewModelScope.launch {
                // Launched in viewModelScope, which is cancelled when the view model is cleared.
                // The strings passed in are captured now, so encryption in sendNormalMsg does not
                // change what is saved.
                SendMsgSaveTask(this@MessageViewModel,request, message, targetType, strMsgBody, fromId, strMsgHeader, strRefMsgBody, 1, targetId,headPic).run()
            }
            //先存储记录
            messageLiveData().value = UiMessage(message)
        }
        // Passes the bean parsed from the unencrypted body, not the encrypted one sendNormalMsg
        // will build.
        sendNormalMsg(message, request.msgBody, forward)
    }

    /**
     * Encrypts text content in place, then calls ChatService.sendMessage. Content other than
     * TextMessageContent is sent as it is.
     */
    private fun sendNormalMsg(
        message: Message,
        msgBodyBean: MessageResponse.MsgBodyBean,
        forward: Boolean
    ) {
        val fromId = message.conversation.targetId
        val targetType = message.conversation.type.value
        val targetId = message.conversation.target
        val headPic = message.conversation.targetIcon

        val strMsgHeader = createMsgHeader()
        val strRefMsgBody = createRefMsgBody()
        val msgContent = message.content

        // Group text is encrypted with AESUtil keyed by the group's targetId as a string; for
        // example, targetId 1024 gives the key "1024".
        if (message.conversation.type == Conversation.ConversationType.Group) {
            if (msgContent is TextMessageContent) {
                val encodeMsg = AESUtil.encrypt(msgContent.content, fromId.toString())
                msgContent.encodeContent(encodeMsg)
            }
        } else {
            // Single chats with anyone but superAdmin use the friend's public key from
            // ChatManager's cache. Chats with superAdmin, and conversation types other than Group
            // and Single, send plain text.
            if (fromId != ChatManager.Instance().superAdmin && message.conversation.type == Conversation.ConversationType.Single) {
                if (msgContent is TextMessageContent) {
                    val pk = ChatManager.Instance().getFriendPubKeyCache(fromId.toString())
                    val encodeMsg = RSAUtil.encryptByPublicKey(msgContent.content, pk)
                    msgContent.encodeContent(encodeMsg)
                }
            }
        }
        // Read after encodeContent, so the server receives the encrypted body.
        val strMsgBody = msgContent.msgBody

        val remote = create(ChatService::class.java)
        // SendNormalMsgObserver handles the reply and is given the original message, the
        // unencrypted bean and the forward flag.
        addSubscribe(
            remote.sendMessage(
                message.msgUuid,
                targetType,
                fromId,
                DEFAULT_FROM_TYPE,
                message.senderId,
                msgContent.type,
                strMsgHeader,
                strMsgBody,
                strRefMsgBody
            ), SendNormalMsgObserver(
                this@MessageViewModel,msgBodyBean, targetId, headPic, forward, message
            )
        )
    }

    /**
     * Fetches one message by id. Decryption happens only when msgType is 1, and the result is then
     * posted to ChatManager's work handler.
     */
    fun receiverMsg(msgId: Long, targetType: Int) {
        val remote = create(ChatService::class.java)
        addSubscribe(
            remote.receiverMessage(msgId, targetType)
            , object : BaseObserver<MessageResponse>() {
                override fun onSuccess(data: MessageResponse?) {
                    if (data != null) {
                        // Marked Sent whatever the decryption outcome, before the message is
                        // handed on.
                        data.messageStatus = MessageStatus.Sent
                        // Group text is decrypted with AES keyed by targetId, mirroring
                        // sendNormalMsg. For single text from anyone but superAdmin, one's own
                        // messages first take the stored text found by targetId and reqId. When
                        // that lookup gives null, or the sender is someone else, RSA with
                        // SpUtil.getCreateKey() is used. Example: an own message with no stored
                        // row still goes to RSA.
                        if (targetType == Conversation.ConversationType.Group.value && data.msgType == 1) {
                            // A null body text is passed to decrypt as the empty string.
                            data.msgBody?.text = AESUtil.decrypt(data.msgBody?.text ?: "",data.targetId.toString())
                        } else if (data.fromId != ChatManager.Instance().superAdmin && targetType == Conversation.ConversationType.Single.value && data.msgType == 1) {

                            // Own messages went out encrypted with the friend's key: the stored copy is read instead.
                            data.msgBody?.text = (if (data.fromId.toString() == SpUtil.getUserId()) ChatHistoryTable.getInstance(MainApp.getContext()).findText(data.targetId.toString(), data.reqId) else null)
                                ?: RSAUtil.decryptByPrivateKey(
                                data.msgBody?.text ?: "",
                                SpUtil.getCreateKey()
                            )
                        }
                        //消费成功写入db（接收到消息之后立马写db），再经 onReceiveMessage 交给界面
                        ChatManager.Instance().workHandler.post(ReceiveMsgRunnable(data))
                    }
                }
            })
    }

    /**
     * Results go to QueryUserMsgObserver along with sort. The observer takes targetId before
     * fromId, the reverse of this method's parameter order.
     */
    fun queryUserMsg(fromId: Long, targetId: Long, msgOrder: Long, sort: String) {
        val remote = create(ChatService::class.java)
        addSubscribe(
            remote.queryUserMsg(fromId, targetId, msgOrder, sort)
            , QueryUserMsgObserver(
                this@MessageViewModel, targetId, fromId, sort
            )
        )
    }

    /**
     * Group history variant; unlike queryUserMsg it takes no fromId.
     */
    fun queryGroupMsg(targetId: Long, msgOrder: Long, sort: String) {
        val target = create(ChatService::class.java)
        addSubscribe(
            target.queryGroupMsg(targetId, msgOrder, sort)
            , QueryGroupMsgObserver(
                this@MessageViewModel, targetId, sort
            )
        )
    }

    /**
     * Builds a new outgoing message stamped with the local clock, status Sending and the current
     * user as sender. SpUtil.getUserId() must be numeric or toLong throws.
     */
    fun sendTextMsg(conversation: Conversation, txtContent: TextMessageContent) {
        val message = Message()
        // msgUuid is taken from the object's own uuid, so the local record, the request reqId and
        // the server call share one id.
        message.msgUuid = message.uuid
        message.conversation = conversation
        message.content = txtContent
        message.direction = MessageDirection.Send
        message.status = MessageStatus.Sending
        message.serverTime = System.currentTimeMillis()
        val userId = SpUtil.getUserId()
        message.senderId = userId.toLong()
        sendMsg(message, false)
    }

    /**
     * Same construction as sendTextMsg; sendNormalMsg encrypts only TextMessageContent, so red
     * packet content goes out unencrypted.
     */
    fun sendRedPacketMsg(conversation: Conversation, content: RedPacketMessageContent) {
        val message = Message()
        message.msgUuid = message.uuid
        message.conversation = conversation
        message.content = content
        message.direction = MessageDirection.Send
        message.status = MessageStatus.Sending
        message.serverTime = System.currentTimeMillis()
        val userId = SpUtil.getUserId()
        message.senderId = userId.toLong()
        sendMsg(message, false)
    }

    fun sendImgMsg(
        conversation: Conversation,
        imageFileThumb: File,
        imageFileSource: File,
        iView: IView
    ) {
        uploadImg(conversation, imageFileThumb, iView)
    }

    fun sendFileMsg(conversation: Conversation, file: File, iView: IView) {
        uploadFile(conversation, file, iView)
    }

    /**
     * Generic builder used by forward, sendMessages and every upload callback; forward defaults to
     * false.
     */
    fun sendMsg(conversation: Conversation, content: MessageContent, forward: Boolean = false) {
        val message = Message()
        message.msgUuid = message.uuid
        message.conversation = conversation
        message.content = content
        message.direction = MessageDirection.Send
        message.status = MessageStatus.Sending
        message.serverTime = System.currentTimeMillis()
        val userId = SpUtil.getUserId()
        message.senderId = userId.toLong()
        sendMsg(message, forward)
    }

    /**
     * Uploads one image with fileFlag true. A null conversation means upload only: the result goes
     * to iView, which must then be an UploadImageView, and nothing is sent.
     */
    fun uploadImg(conversation: Conversation?, imageFileThumb: File, iView: IView) {
        val uploadImgRequestBody: RequestBody =
            MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileFlag", "true")
                .addFormDataPart(
                    "file",
                    imageFileThumb.name,
                    RequestBody.create(MediaType.parse("image/*"), imageFileThumb)
                )
                .build()

        val api = create(ChatService::class.java)
        addSubscribe(
            api.uploadImPhoto(uploadImgRequestBody),
            object : BaseObserver<List<UploadMedia>?>(iView) {
                override fun onSuccess(data: List<UploadMedia>?) {
                    if (data != null && data.isNotEmpty()) {
                        var uploadMedia: UploadMedia? = null
                        var thumbUrl = ""
                        // Entries with fileType "2" supply thumbUrl, and any other entry becomes
                        // uploadMedia; when there are several of a kind, the last one wins.
                        for (media in data) {
                            if (media.fileType == "2") {
                                thumbUrl = media.fileUrl
                            } else {
                                uploadMedia = media
                            }
                        }
                        uploadMedia?.thumbUrl = thumbUrl
                        uploadMedia?.localUrl = imageFileThumb.path
                        val msgBody =
                            ImageMessageContent(uploadMedia)
                        if (conversation == null) {
                            (iView as UploadImageView).loadSuccess(msgBody)
                        } else {
                            sendMsg(conversation, msgBody)
                        }
                    }
                }
            })
    }

    /**
     * Returns where a media message lives on disk: localPath when set, else a name built from
     * msgUuid in a folder chosen by media type. Example: VOICE with msgUuid u1 gives
     * AUDIO_SAVE_DIR/u1.mp3; a FILE named a/b.pdf gives FILE_SAVE_DIR/u1-a_b.pdf. Other media
     * types and non-media content give null. The file may not exist yet.
     */
    fun mediaMessageContentFile(message: UiMessage): File? {
        val mediaMessageContent = message.message?.content
        var file: File? = null
        if (mediaMessageContent is MediaMessageContent) {
            if (!TextUtils.isEmpty(mediaMessageContent.localPath)) {
                return File(mediaMessageContent.localPath)
            } else {
                var dir: String? = null
                var name: String? = null
                when (mediaMessageContent.mediaType) {
                    MessageContentMediaType.VOICE -> {
                        name = message.message?.msgUuid + ".mp3"
                        dir = Config.AUDIO_SAVE_DIR
                    }
                    MessageContentMediaType.FILE -> {
                        // The cast assumes FILE media content is a FileMessageContent. The uuid
                        // prefix keeps two files with the same original name apart.
                        name = message?.message?.msgUuid + "-" + (message?.message?.content as FileMessageContent).name
                        dir = Config.FILE_SAVE_DIR
                    }
                    MessageContentMediaType.VIDEO -> {
                        name = message.message?.msgUuid + ".mp4"
                        dir = Config.VIDEO_SAVE_DIR
                    }
                    else -> {}
                }
                if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name)) {
                    file = File(dir, singleSegmentName(name!!))
                }
            }
        }
        return file
    }

    /**
     * Replaces both / and \ with _, so the name stays one path segment inside the chosen folder;
     * for example, ../x becomes .._x.
     */
    private fun singleSegmentName(name: String): String {
        return name.replace('/', '_').replace('\\', '_')
    }

    /**
     * Downloads remoteUrl to targetFile.tmp in targetFile's folder and renames it on success, so
     * targetFile appears only once the download is complete. Non-media content returns at once,
     * and a second call while isDownloading is set is ignored.
     */
    fun downloadMedia(message: UiMessage, targetFile: File) {
        val mediaMessageContent = message.message?.content as? MediaMessageContent ?: return
        if (message.isDownloading) {
            return
        }
        message.isDownloading = true
        // Posted before starting, so the UI can show the downloading state.
        postMessageUpdate(message)
        DownloadManager.get()
            .download(mediaMessageContent.remoteUrl,
                targetFile.parent,
                targetFile.name + ".tmp",
                object : DownloadManager.OnDownloadListener {
                    override fun onSuccess(tmpFile: File) {
                        tmpFile.renameTo(targetFile)
                        message.isDownloading = false
                        // Progress is forced to 100 on success and reset to 0 on failure, whatever
                        // the last onProgress value was.
                        message.progress = 100
                        postMessageUpdate(message)
                    }

                    override fun onProgress(progress: Int) {
                        message.progress = progress
                        postMessageUpdate(message)
                    }

                    override fun onFail() {
                        message.isDownloading = false
                        message.progress = 0
                        postMessageUpdate(message)
                        Log.e(
                            FileMessageContentViewHolder::class.java.simpleName,
                            "download failed: " + message.message.messageId
                        )
                    }
                })
    }

    /**
     * Toggles playback: the same message again stops it, while a new one becomes
     * toPlayAudioMessage and plays if its file exists.
     */
    fun playAudioMessage(message: UiMessage?) {
        if (message == null || message.message.content !is SoundMessageContent) {
            return
        }
        if (toPlayAudioMessage != null && toPlayAudioMessage!!.equals(message.message)) {
            AudioPlayManager.getInstance().stopPlay()
            toPlayAudioMessage = null
            return
        }
        toPlayAudioMessage = message.message
        // A received sound that was not yet played is marked Played, both on this object and
        // through ChatManager by messageId. This happens even when the file later turns out to be
        // missing.
        if (message.message.direction == MessageDirection.Receive && message.message.status != MessageStatus.Played) {
            message.message.status = MessageStatus.Played
            ChatManager.Instance().setMediaMessagePlayed(message.message.messageId)
        }
        // A null file plays nothing and logs nothing; only an existing file is played.
        val file = mediaMessageContentFile(message)
        file?.let {
            if (it.exists()) {
                playAudio(message, it)
            } else {
                Log.e("ConversationViewHolder", "audio not exist")
            }
        }
    }

    /**
     * Listener callbacks compare their Uri with this file's Uri, so events for another track do
     * not change this message's isPlaying flag.
     */
    private fun playAudio(message: UiMessage, file: File) {
        val uri = Uri.fromFile(file)
        AudioPlayManager.getInstance().startPlay(MainApp.getContext(),
            uri,
            object : IAudioPlayListener {
                override fun onStart(playingUri: Uri) {
                    if (uri == playingUri) {
                        message.isPlaying = true
                        postMessageUpdate(message)
                    }
                }

                override fun onStop(stopUri: Uri) {
                    if (uri == stopUri) {
                        message.isPlaying = false
                        // Clearing toPlayAudioMessage lets the next tap on the same message start
                        // playback instead of stopping it.
                        toPlayAudioMessage = null
                        postMessageUpdate(message)
                    }
                }

                override fun onComplete(completeUri: Uri) {
                    if (uri == completeUri) {
                        message.isPlaying = false
                        toPlayAudioMessage = null
                        postMessageUpdate(message)
                    }
                }
            })
    }

    /**
     * Stops early on a null Uri, a null path (File("") does not exist) or an empty file; otherwise
     * it uploads and then sends.
     */
    fun sendAudioFile(
        conversation: Conversation,
        audioPath: Uri?,
        duration: Int,
        iView: IView
    ) {
        if (null == audioPath) {
            return
        }
        val audioFile = File(audioPath.path ?: "")
        if (!audioFile.exists() || audioFile.length() == 0L) {
            Log.e("ConversationViewModel", "send audio file fail")
            return
        }
        uploadAudio(conversation, audioFile, duration, iView)
    }

    fun sendVideoMsg(conversation: Conversation, videoFile: File, iView: IView) {
        uploadVideo(conversation, videoFile, iView)
    }

    private fun uploadAudio(
        conversation: Conversation,
        audioFile: File,
        duration: Int,
        iView: IView
    ) {
        // The audio upload sends only the file part, unlike uploadImg, which also sends fileFlag.
        val audioRequestBody: RequestBody =
            MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(
                    "file",
                    audioFile.name,
                    RequestBody.create(MediaType.parse("audio/*"), audioFile)
                )
                .build()
        val api = create(ChatService::class.java)
        addSubscribe(
            api.uploadImVoice(audioRequestBody),
            object : BaseObserver<UploadMedia?>(iView) {
                override fun onSuccess(data: UploadMedia?) {
                    if (data != null) {
                        // The caller's duration is set both on the upload result and on the
                        // SoundMessageContent.
                        data.duration = duration
                        data.localUrl = audioFile.path
                        val soundBody = SoundMessageContent(data)
                        soundBody.duration = duration
                        sendMsg(conversation, soundBody)
                    }
                }
            })
    }

    private fun uploadVideo(
        conversation: Conversation,
        videoFile: File,
        iView: IView
    ) {
        val audioRequestBody: RequestBody =
            MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(
                    "file",
                    videoFile.name,
                    RequestBody.create(MediaType.parse("video/*"), videoFile)
                )
                .build()
        val api = create(ChatService::class.java)
        addSubscribe(
            api.uploadImVideo(audioRequestBody),
            object : BaseObserver<List<UploadMedia>?>(iView) {
                override fun onSuccess(data: List<UploadMedia>?) {
                    if (data != null) {
                        val videoBody = MediaMsgBean()
                        // Entries with fileType "4" fill fileId, fsize and format. Every other
                        // entry replaces firstFrame with a new FirstFrameBean, so the last such
                        // entry wins, and its fileUrl fills both mediaCondenseId and mediaId.
                        for (media in data) {
                            if (media.fileType == "4") {
                                videoBody.fileId = media.fileUrl
                                videoBody.fsize = media.fileSize
                                videoBody.format = media.contentType
                            } else {
                                val firstFrameBean = MediaMsgBean.FirstFrameBean()
                                videoBody.firstFrame = firstFrameBean
                                firstFrameBean.format = media.contentType
                                firstFrameBean.fsize = media.fileSize
                                firstFrameBean.mediaCondenseId = media.fileUrl
                                firstFrameBean.mediaId = media.fileUrl
                                firstFrameBean.width = media.fileWidth
                                firstFrameBean.height = media.fileHeight
                            }
                        }
                        videoBody.localUrl = videoFile.path
                        sendMsg(conversation, VideoMessageContent(videoBody))
                    }
                }
            })
    }

    private fun uploadFile(conversation: Conversation, file: File, iView: IView) {
        val audioRequestBody: RequestBody =
            MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(
                    "file",
                    file.name,
                    RequestBody.create(MediaType.parse("*/*"), file)
                )
                .build()
        val api = create(ChatService::class.java)
        addSubscribe(
            api.uploadImFile(audioRequestBody),
            object : BaseObserver<UploadMedia?>(iView) {
                override fun onSuccess(data: UploadMedia?) {
                    if (data != null) {
                        data.localUrl = file.path
                        val fileBody = FileMessageContent(data)
                        sendMsg(conversation, fileBody)
                    }
                }
            })
    }

    /**
     * Drops updates for a null UiMessage or one with no inner message. postValue accepts any
     * thread, which suits the download and player callbacks that call this.
     */
    private fun postMessageUpdate(message: UiMessage?) {
        if (message?.message == null) {
            return
        }
        UIUtils.postTaskSafely(Runnable { messageUpdateLiveData.postValue(message) })
    }

    fun messageUpdateLiveData() = messageUpdateLiveData

    fun messageRemovedLiveData() = messageRemovedLiveData

    /**
     * Tells observers first, with setValue, so this must be called on the main thread, then asks
     * ChatManager to delete.
     */
    fun deleteMessage(message: Message?) {
        messageRemovedLiveData.value = UiMessage(message)
        ChatManager.Instance().deleteMessage(message)
    }

    /**
     * Shows Sending at once, then after 1500 ms on ChatManager's main handler restores text
     * content and calls sendMsg again. That repeats the local save and the instant UI post, and
     * keeps the same msgUuid.
     */
    fun resendMessage(message: Message) {
        message.status = MessageStatus.Sending
        postMessageUpdate(UiMessage(message))
        ChatManager.Instance().mainHandler.postDelayed({
            val msgContent = message.content
            val fromId = message.conversation.targetId
            val type = message.conversation.type
            var msgBody =
                Gson().fromJson(msgContent.msgBody, MessageResponse.MsgBodyBean::class.java)
            //重发前先还原消息内容，发送时再重新加密
            if (type == Conversation.ConversationType.Group) {
                // The stored group body holds AES-encrypted text, so it is decrypted with the same
                // targetId key first; otherwise sendNormalMsg would encrypt already encrypted
                // text. A null text is decrypted as the empty string.
                if (msgContent is TextMessageContent) {
                    val encodeMsg =
                        AESUtil.decrypt(msgBody?.text ?: "", fromId.toString())
                    msgContent.encodeContent(encodeMsg)
                }
            } else if (type == Conversation.ConversationType.Single) {
                if (msgContent is TextMessageContent) {
                    // Single text is re-encoded from its content field rather than from msgBody.
                    msgContent.encodeContent(msgContent.content)
                }
            }
            sendMsg(message, false)
        }, 1500)
    }

    @JvmOverloads
    fun updateRedMessageStatus(message: Message, msgStatus: Int = 1) {
        try {
            ChatManager.Instance().workHandler.post {
                ChatHistoryTable.getInstance(MainApp.getContext())
                    .updateRedMessageStatus(
                        message.conversation.targetId.toString(),
                        message.messageId,
                        msgStatus
                    )
                message.status = MessageStatus.status(msgStatus)
                val uiMessage = UiMessage(message)
                messageUpdateLiveData.postValue(uiMessage)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts loadNewMessagesCoroutine and returns messages at once, before the load has run.
     */
    fun loadNewMessages(targetId: Long): MutableLiveData<List<UiMessage>> {
        viewModelScope.launch {
            loadNewMessagesCoroutine(this@MessageViewModel, targetId)
        }
        return messages
    }

    /**
     * Loads the first page with order 0 and MESSAGE_LOAD_COUNT_PER_TIME rows, but returns
     * messages, not the oldMessageLive that loadOldMessages returns.
     */
    fun getMessages(
        conversationType: Conversation.ConversationType,
        targetId: Long
    ): MutableLiveData<List<UiMessage>> {
        loadOldMessages(conversationType, 0, targetId, 0, 0, MESSAGE_LOAD_COUNT_PER_TIME)
        return messages
    }

    /**
     * Only targetId, msgOrder and pageSize reach the inner three-argument loadOldMessages;
     * conversationType, fromId and fromMessageOrder are not passed on. The inner call cannot match
     * this six-parameter function, so it does not recurse.
     */
    fun loadOldMessages(
        conversationType: Conversation.ConversationType,
        fromId: Long,
        targetId: Long,
        fromMessageOrder: Long,
        msgOrder: Long,
        pageSize: Int
    ): MutableLiveData<List<UiMessage>> {
        viewModelScope.launch {
            loadOldMessages(targetId,msgOrder,pageSize)
        }
        return oldMessageLive
    }

    /**
     * Reads ChatHistoryTable directly on the calling thread, with targetId turned into a string
     * key.
     */
    fun findLastMessage(targetId: Long): List<UiMessage> {
        return ChatHistoryTable.getInstance(MainApp.getContext())
            .findLastHistory(targetId.toString())
    }

    fun messageLiveData() = messageLiveData

    fun loadNewMessageLiveData() = newMessageLiveData

    /**
     * As the registered listener, sets each delivered message on messageLiveData in list order, so
     * observers see the messages one by one. setValue needs the main thread.
     */
    override fun onReceiveMessage(ms: MutableList<Message>?, hasMore: Boolean) {
        ms?.forEach {
            messageLiveData().setValue(UiMessage(it))
        }
    }

    /**
     * The reply goes to the caller's observer, not to any LiveData here.
     */
    fun checkRedPacketStatus(
        redPacketId: String,
        baseObserver: BaseObserver<RedPacketStatus>
    ) {
        val api = create(ChatService::class.java)
        addSubscribe(
            api.checkRedPacketStatus(redPacketId),
            baseObserver
        )
    }

    /**
     * Same pattern as checkRedPacketStatus, for the red packet record.
     */
    fun receiveRedPacketRecord(
        redPacketId: String,
        baseObserver: BaseObserver<RedPacketRecord>
    ) {
        val api = create(ChatService::class.java)
        addSubscribe(
            api.receiveRedPacketRecord(redPacketId),
            baseObserver
        )
    }

    fun getCheckRedPacketStatus() = redPacketStatusLiveData

    /**
     * Removes the listener added in init, so ChatManager stops calling this view model once it is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        ChatManager.Instance().removeOnReceiveMessageListener(this)
    }

    private val groupInfoLive: MutableLiveData<GroupDataBean> by lazy { MutableLiveData() }
    fun getGroupInfo() = groupInfoLive
    /**
     * A non-null group also becomes ChatManager.currentGroupInfo, so code reading that singleton
     * sees the latest group.
     */
    fun queryGroupInfo(groupId: String) {
        val api = create(ApiService::class.java)
        addSubscribe(
            api.queryGroupByGroupId(groupId),
            object : BaseObserver<GroupDataBean?>() {
                override fun onSuccess(data: GroupDataBean?) {
                    if (data != null) {
                        groupInfoLive.value = data
                        ChatManager.Instance().currentGroupInfo = data
                    }
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    private val groupMyInfoLive: MutableLiveData<GroupDataBean> by lazy { MutableLiveData() }
    fun getGroupMyInfo() = groupMyInfoLive
    val isGroupMember: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }//是否群成员， true：是

    /**
     * isGroupMember starts false and turns true only when personal group info comes back non-null;
     * a null reply sets it back to false.
     */
    fun queryGroupMyInfo(groupId: String) {
        val api = create(ApiService::class.java)
        addSubscribe(
            api.queryPersonalOfGroup(groupId),
            object : BaseObserver<GroupDataBean?>() {
                override fun onSuccess(data: GroupDataBean?) {
                    if (data != null) {
                        groupMyInfoLive.value = data
                        isGroupMember.value = true
                    } else isGroupMember.value = false
                }

                override fun onError(e: Throwable) {

                }
            })
    }

    /**
     * Sends each message's conversation and content again as a new Message with a new uuid.
     * forward true skips the local save and the instant UI post.
     */
    fun forward(messages: List<Message>) {
        for (message in messages) {
            val conversation = message.conversation
            val content = message.content
            sendMsg(conversation, content, true)
        }
    }

    /**
     * Same loop with forward false, so each copy is saved and shown at once, like a typed message.
     */
    fun sendMessages(messages: List<Message>) {
        for (message in messages) {
            val conversation = message.conversation
            val content = message.content
            sendMsg(conversation, content, false)
        }
    }

    /**
     * The message's content must be a TextMessageContent or the cast throws. The translation and
     * its flag are set on that content in place, and observers get a fresh UiMessage.
     */
    fun getTranslateText(
        message: Message,
        text: String,
        to: String,
        iView: IView
    ) {
        val api = create(ApiService::class.java)
        addSubscribe(
            api.getTranslateText(text, to),
            object : BaseObserver<String?>(iView) {
                override fun onSuccess(data: String?) {
                    if (data != null) {
                        val txt = message.content as TextMessageContent
                        txt.translation = true
                        txt.traslationText = data
                        messageUpdateLiveData.value = UiMessage(message)
                    }
                }
            })
    }

    /**
     * Only clears the translation flag and keeps traslationText; the cast needs TextMessageContent
     * as in getTranslateText.
     */
    fun viewOriginText(message: Message) {
        (message.content as TextMessageContent).translation = false
        messageUpdateLiveData().value = UiMessage(message)
    }

    //是否全员禁言
    val muteAll: MutableLiveData<Int> by lazy { MutableLiveData() }

    val disableSendIMGLive: MutableLiveData<Int> by lazy { MutableLiveData() }
    val disableCopy: MutableLiveData<Int> by lazy { MutableLiveData() }
    val muteMember: MutableLiveData<Int> by lazy { MutableLiveData() }
    val forbiddenSingle: MutableLiveData<Int> by lazy { MutableLiveData() }
}
