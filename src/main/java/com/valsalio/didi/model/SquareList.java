/*
 * Holds one page of posts together with its paging counters and lets a single post travel between
 * screens through Android's Parcel. RowsBean is that post: its Parcel constructor reads back
 * exactly the sequence writeToParcel writes, and the two picture lists go through the CREATOR
 * fields of PicShortObjsBean and PicObjsBean. PicObjsBean also serves the image preview library
 * through IThumbViewInfo, giving it a url and an on-screen Rect. The outer page class itself is
 * not Parcelable; only the rows are.
 */
package com.valsalio.didi.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.List;

/**
 * One page of posts.
 */
public class SquareList {

    /**
     * Plain ints that read 0 when never set; nothing here checks that pageNo stays within
     * totalPage.
     */
    private int pageNo;
    private int pageSize;
    private int totalPage;
    private int totalRow;
    /**
     * Null until set, so code that pages through it must handle null as well as empty.
     */
    private List<RowsBean> rows;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    /**
     * A post. Parcelable, so it travels as the extra_blog_detail extra.
     */
    public static class RowsBean implements Parcelable {

        private String id;
        private String userId;
        private String userImg;
        private String userNickName;
        /**
         * postTime and postTimeDecribe are independent strings; nothing here derives one from the
         * other.
         */
        private String postTime;
        private String postTimeDecribe;
        private String title;
        private String content;
        /**
         * Two separate lists, one of thumbnails and one of full pictures. Nothing here keeps them
         * the same length, so index each only within its own size.
         */
        private List<PicShortObjsBean> picShortObjs;
        private List<PicObjsBean> picObjs;
        /**
         * Label ids and label names are each one string, and this class never splits them into
         * separate labels.
         */
        private String invitationLabelIds;
        private String invitationLabelNames;
        private String invitationSource;
        private String origin;
        private String limitsOfAuthority;
        /**
         * Counters are kept as ints and nothing here recounts them, so after a like or comment the
         * caller must update them through the setters.
         */
        private int sharedTimes;
        private int commentTimes;
        private int numberOfPoints;
        /**
         * 1 when the current user follows the author.
         */
        private int isFocus;
        /**
         * 1 when the current user liked the post.
         */
        private int likeStatus;
        /**
         * Client state: the translation is shown instead of content.
         */
        private boolean isTranslate;
        /**
         * Null until set, so turning isTranslate on before filling it leaves nothing to show.
         */
        private String translateText;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserImg() {
            return userImg;
        }

        public void setUserImg(String userImg) {
            this.userImg = userImg;
        }

        public String getUserNickName() {
            return userNickName;
        }

        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }

        public String getPostTime() {
            return postTime;
        }

        public void setPostTime(String postTime) {
            this.postTime = postTime;
        }

        public String getPostTimeDecribe() {
            return postTimeDecribe;
        }

        public void setPostTimeDecribe(String postTimeDecribe) {
            this.postTimeDecribe = postTimeDecribe;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<PicShortObjsBean> getPicShortObjs() {
            return picShortObjs;
        }

        public void setPicShortObjs(List<PicShortObjsBean> picShortObjs) {
            this.picShortObjs = picShortObjs;
        }

        public List<PicObjsBean> getPicObjs() {
            return picObjs;
        }

        public void setPicObjs(List<PicObjsBean> picObjs) {
            this.picObjs = picObjs;
        }

        public String getInvitationLabelIds() {
            return invitationLabelIds;
        }

        public void setInvitationLabelIds(String invitationLabelIds) {
            this.invitationLabelIds = invitationLabelIds;
        }

        public String getInvitationLabelNames() {
            return invitationLabelNames;
        }

        public void setInvitationLabelNames(String invitationLabelNames) {
            this.invitationLabelNames = invitationLabelNames;
        }

        public String getInvitationSource() {
            return invitationSource;
        }

        public void setInvitationSource(String invitationSource) {
            this.invitationSource = invitationSource;
        }

        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public String getLimitsOfAuthority() {
            return limitsOfAuthority;
        }

        public void setLimitsOfAuthority(String limitsOfAuthority) {
            this.limitsOfAuthority = limitsOfAuthority;
        }

        public int getSharedTimes() {
            return sharedTimes;
        }

        public void setSharedTimes(int sharedTimes) {
            this.sharedTimes = sharedTimes;
        }

        public int getCommentTimes() {
            return commentTimes;
        }

        public void setCommentTimes(int commentTimes) {
            this.commentTimes = commentTimes;
        }

        public int getNumberOfPoints() {
            return numberOfPoints;
        }

        public void setNumberOfPoints(int numberOfPoints) {
            this.numberOfPoints = numberOfPoints;
        }

        public int getIsFocus() {
            return isFocus;
        }

        public void setIsFocus(int isFocus) {
            this.isFocus = isFocus;
        }

        public int getLikeStatus() {
            return likeStatus;
        }

        public void setLikeStatus(int likeStatus) {
            this.likeStatus = likeStatus;
        }

        public boolean isTranslate() {
            return isTranslate;
        }

        public void setTranslate(boolean translate) {
            this.isTranslate = translate;
        }

        public String getTranslateText() {
            return translateText;
        }

        public void setTranslateText(String translateText) {
            this.translateText = translateText;
        }

        /**
         * Leaves every field at its default: null strings and lists, counters at 0 and isTranslate
         * false.
         */
        public RowsBean() {
        }

        /**
         * Must read fields in exactly the order writeToParcel writes them. Parcel data carries no
         * field names, so a new field must be added at the same spot in both methods.
         */
        protected RowsBean(Parcel in) {
            id = in.readString();
            userId = in.readString();
            userImg = in.readString();
            userNickName = in.readString();
            postTime = in.readString();
            postTimeDecribe = in.readString();
            title = in.readString();
            content = in.readString();
            // Rebuilds each picture list with the element CREATOR; a list written as null comes
            // back null, and an empty one comes back empty.
            picShortObjs = in.createTypedArrayList(PicShortObjsBean.CREATOR);
            // Same for the full-size pictures; reading them right after the thumbnails matches the
            // write order.
            picObjs = in.createTypedArrayList(PicObjsBean.CREATOR);
            invitationLabelIds = in.readString();
            invitationLabelNames = in.readString();
            invitationSource = in.readString();
            origin = in.readString();
            limitsOfAuthority = in.readString();
            // The five ints are read as sharedTimes, commentTimes, numberOfPoints, isFocus,
            // likeStatus; a mismatch with the write order would silently move counts between
            // fields.
            sharedTimes = in.readInt();
            commentTimes = in.readInt();
            numberOfPoints = in.readInt();
            isFocus = in.readInt();
            likeStatus = in.readInt();
            // isTranslate travels as a byte, and any nonzero byte reads back as true.
            isTranslate = in.readByte() != 0;
            translateText = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes every field, the client-side isTranslate and translateText included, so a
            // post passed to another screen keeps its translated view.
            dest.writeString(id);
            dest.writeString(userId);
            dest.writeString(userImg);
            dest.writeString(userNickName);
            dest.writeString(postTime);
            dest.writeString(postTimeDecribe);
            dest.writeString(title);
            dest.writeString(content);
            // writeTypedList asks each element to write itself, so both element classes must stay
            // Parcelable.
            dest.writeTypedList(picShortObjs);
            dest.writeTypedList(picObjs);
            dest.writeString(invitationLabelIds);
            dest.writeString(invitationLabelNames);
            dest.writeString(invitationSource);
            dest.writeString(origin);
            dest.writeString(limitsOfAuthority);
            dest.writeInt(sharedTimes);
            dest.writeInt(commentTimes);
            dest.writeInt(numberOfPoints);
            dest.writeInt(isFocus);
            dest.writeInt(likeStatus);
            // Writes 1 for true and 0 for false, matching the readByte check in the constructor.
            dest.writeByte((byte) (isTranslate ? 1 : 0));
            dest.writeString(translateText);
        }

        @Override
        public int describeContents() {
            // 0 because nothing written here is a file descriptor.
            return 0;
        }

        /**
         * Android finds this field by name when unparcelling; createFromParcel delegates to the
         * Parcel constructor, and newArray only allocates.
         */
        public static final Creator<RowsBean> CREATOR = new Creator<RowsBean>() {
            @Override
            public RowsBean createFromParcel(Parcel in) {
                return new RowsBean(in);
            }

            @Override
            public RowsBean[] newArray(int size) {
                return new RowsBean[size];
            }
        };

        /**
         * A thumbnail of a post picture.
         */
        public static class PicShortObjsBean implements Parcelable {

            /**
             * The only field, written and read as a single string.
             */
            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            /**
             * Without it the protected Parcel constructor would be the only one, and code outside
             * the package could not create a thumbnail.
             */
            public PicShortObjsBean() {
            }

            protected PicShortObjsBean(Parcel in) {
                url = in.readString();
            }

            /**
             * Writes just the url, the single value the Parcel constructor reads back.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(url);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The post's Parcel constructor uses this through createTypedArrayList to rebuild the
             * thumbnail list.
             */
            public static final Creator<PicShortObjsBean> CREATOR = new Creator<PicShortObjsBean>() {
                @Override
                public PicShortObjsBean createFromParcel(Parcel in) {
                    return new PicShortObjsBean(in);
                }

                @Override
                public PicShortObjsBean[] newArray(int size) {
                    // Only allocates an array of nulls, which Parcel then fills.
                    return new PicShortObjsBean[size];
                }
            };
        }

        /**
         * A full-size post picture, as the preview shows it. bounds is where its thumbnail sits
         * on screen and stays empty unless the caller fills it.
         */
        public static class PicObjsBean implements IThumbViewInfo {

            private String url;
            /**
             * A null bounds is written and read back as null by writeParcelable and
             * readParcelable.
             */
            private Rect bounds;

            /**
             * Part of IThumbViewInfo, so the preview reads the picture address through this
             * method.
             */
            @Override
            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            @Override
            public Rect getBounds() {
                return bounds;
            }

            public void setBounds(Rect bounds) {
                this.bounds = bounds;
            }

            /**
             * Leaves url and bounds null until set.
             */
            public PicObjsBean() {
            }

            /**
             * Reads url then bounds, the same order writeToParcel uses; Rect's class loader is
             * passed so the Rect can be rebuilt.
             */
            protected PicObjsBean(Parcel in) {
                url = in.readString();
                bounds = in.readParcelable(Rect.class.getClassLoader());
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(url);
                // The flags pass through unchanged to the Rect's own write.
                dest.writeParcelable(bounds, flags);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Typed as an unqualified Creator, which resolves because IThumbViewInfo brings in
             * Parcelable; createTypedArrayList and writeTypedList also need that.
             */
            public static final Creator<PicObjsBean> CREATOR = new Creator<PicObjsBean>() {
                @Override
                public PicObjsBean createFromParcel(Parcel in) {
                    return new PicObjsBean(in);
                }

                @Override
                public PicObjsBean[] newArray(int size) {
                    return new PicObjsBean[size];
                }
            };
        }
    }
}
