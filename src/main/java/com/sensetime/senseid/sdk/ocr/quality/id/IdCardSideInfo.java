/*
 * Holds one frame's quality scores and flags for one card side, or both sides after merging, plus
 * the signed plain, detail and encrypted images for each side. The first constructor parses the
 * frame's quality JSON and sets side to 1 for front or 2 for back, leaving -1 when unknown. The
 * second constructor merges two infos of different sides into one with side 0. collectImages then
 * copies images from native lists, keeping only entries for the object's side, or all when side is
 * 0.
 */
package com.sensetime.senseid.sdk.ocr.quality.id;

import android.text.TextUtils;
import android.util.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

final class IdCardSideInfo {
  SignedObject frontDetail;
  SignedObject backDetail;
  SignedObject frontImage;
  SignedObject backImage;
  SignedObject frontEncrypted;
  SignedObject backEncrypted;
  QualityInfo frontQuality;
  QualityInfo backQuality;
  /**
   * -1 unknown, 1 front, 2 back, 0 both after merging.
   */
  int side = -1;
  int frontFlag;
  int backFlag;
  /**
   * Set by whichever encrypted image, or merged side, was written last.
   */
  int encryptType;

  /**
   * sourceType becomes the flag of the parsed side only; an empty JSON leaves side -1 and both
   * flags 0.
   */
  IdCardSideInfo(String qualityResult, int sourceType) {
    try {
      this.parseQualityJson(qualityResult);
      if (this.side == 1) {
        this.frontFlag = sourceType;
      } else if (this.side == 2) {
        this.backFlag = sourceType;
      }

    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  IdCardSideInfo(IdCardSideInfo front, IdCardSideInfo back) {
    // Both must be non-null with nonzero, different sides, in either order. Sides 1 and 2 give
    // side 0; a -1 side on one argument contributes nothing, e.g. -1 with 1 gives side 1. With
    // both present the back side's encryptType wins.
    if (front != null && back != null) {
      if (front.side != 0 && back.side != 0) {
        if (front.side == back.side) {
          throw new IllegalArgumentException("IdCardQualityType must be different side!");
        } else {
          IdCardSideInfo frontInfo = null;
          IdCardSideInfo backInfo = null;
          if (front.side == 1) {
            frontInfo = front;
          } else if (back.side == 1) {
            frontInfo = back;
          }

          if (front.side == 2) {
            backInfo = front;
          } else if (back.side == 2) {
            backInfo = back;
          }

          if (frontInfo != null) {
            this.frontImage = frontInfo.frontImage;
            this.frontDetail = frontInfo.frontDetail;
            this.frontEncrypted = frontInfo.frontEncrypted;
            this.frontQuality = frontInfo.frontQuality;
            this.frontFlag = frontInfo.frontFlag;
            this.encryptType = frontInfo.encryptType;
          }

          if (backInfo != null) {
            this.backImage = backInfo.backImage;
            this.backDetail = backInfo.backDetail;
            this.backEncrypted = backInfo.backEncrypted;
            this.backQuality = backInfo.backQuality;
            this.backFlag = backInfo.backFlag;
            this.encryptType = backInfo.encryptType;
          }

          if (frontInfo != null && backInfo != null) {
            this.side = 0;
          } else if (frontInfo != null) {
            this.side = 1;
          } else if (backInfo != null) {
            this.side = 2;
          }

        }
      } else {
        throw new IllegalArgumentException("unsupported IdCardSide!");
      }
    } else {
      throw new IllegalArgumentException("Parameter can not be null!");
    }
  }

  private void parseQualityJson(String json) throws IOException {
    // Empty input leaves side -1 and no quality set.
    if (TextUtils.isEmpty(json)) {
      return;
    }
    JsonReader read = new JsonReader(new StringReader(json));
    // Scores absent from the JSON stay -1, which is below any positive defect limit.
    float incomplete = -1.0F;
    float highlight = -1.0F;
    float dimlight = -1.0F;
    float blurry = -1.0F;
    float occluded = -1.0F;
    float normal = -1.0F;

    try {
      read.beginObject();

      while(read.hasNext()) {
        String name = read.nextName();
        String type;
        switch(name) {
          case "side":
            type = read.nextString();
            // An empty side string keeps the previous value; any other unknown string resets it to
            // -1.
            if (!TextUtils.isEmpty(type)) {
              if ("front".equals(type)) {
                this.side = 1;
              } else if ("back".equals(type)) {
                this.side = 2;
              } else {
                this.side = -1;
              }
            }
            break;
          case "incomplete":
            incomplete = parseScore(read.nextString());
            break;
          case "high_light":
            highlight = parseScore(read.nextString());
            break;
          case "dim_light":
            dimlight = parseScore(read.nextString());
            break;
          case "blurry":
            blurry = parseScore(read.nextString());
            break;
          case "occluded":
            occluded = parseScore(read.nextString());
            break;
          case "normal":
            normal = parseScore(read.nextString());
            break;
          default:
            read.skipValue();
        }
      }

      // Built after the loop, so the side key may come before or after the scores.
      if (this.side == 1) {
        this.frontQuality = new QualityInfo(incomplete, highlight, dimlight, blurry, occluded, normal);
      } else if (this.side == 2) {
        this.backQuality = new QualityInfo(incomplete, highlight, dimlight, blurry, occluded, normal);
      }

      read.endObject();
    } finally {
      read.close();
    }

  }

  /**
   * Unparseable text scores 0, e.g. "n/a" gives 0.0.
   */
  private static float parseScore(String data) {
    try {
      return Float.valueOf(data);
    } catch (NumberFormatException e) {
      return 0.0F;
    }
  }

  /**
   * Null lists are skipped, and a later entry for the same side overwrites an earlier one.
   */
  final void collectImages(List<ImageResult> imageList, List<ImageResult> detailList, List<ImageResult> encryptedList) {
    if (imageList != null) {
      Iterator<ImageResult> iterator = imageList.iterator();

      while(iterator.hasNext()) {
        ImageResult r = iterator.next();
        // Entries for another side are ignored unless this object holds both sides; with side -1
        // nothing is stored.
        if (this.side != r.getSideType() && this.side != 0) {
        } else {
          if (r.getSideType() == 1) {
            this.frontImage = r.getImageInfo();
          }

          if (r.getSideType() == 2) {
            this.backImage = r.getImageInfo();
          }
        }
      }
    }

    if (detailList != null) {

      Iterator<ImageResult> iterator = detailList.iterator();

      while(iterator.hasNext()) {
        ImageResult r = iterator.next();
        if (this.side != r.getSideType() && this.side != 0) {
        } else {
          if (r.getSideType() == 1) {
            this.frontDetail = r.getImageInfo();
          }

          if (r.getSideType() == 2) {
            this.backDetail = r.getImageInfo();
          }
        }
      }
    }

    if (encryptedList != null) {
      Iterator<ImageResult> iterator = encryptedList.iterator();

      while(iterator.hasNext()) {
        ImageResult r = iterator.next();
        if (this.side != r.getSideType() && this.side != 0) {
        } else {
          if (r.getSideType() == 1) {
            this.frontEncrypted = r.getImageInfo();
            this.encryptType = r.getEncryptType();
          }

          if (r.getSideType() == 2) {
            this.backEncrypted = r.getImageInfo();
            this.encryptType = r.getEncryptType();
          }
        }
      }
    }
  }
}
