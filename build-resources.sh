#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven copied to <build dir>/libs (target by default), then builds the resources with
# aapt2: <build dir>/resources.ap_ for Robolectric and the libraries' R classes. The committed
# src/main/java/com/talvalin/R.java stays the app's R; its ids are pinned with --stable-ids.
set -euo pipefail
T="${1:-target}"
rm -rf "$T"/aar "$T"/apklib "$T"/res-zips "$T/generated-sources/aapt"
mkdir -p "$T"/aar "$T"/apklib "$T"/res-zips "$T"/classes "$T/generated-sources/aapt"
for a in "$T"/libs/*.aar; do
  d="$T"/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T"/classes -x 'META-INF/*'
done
unzip -qo "$T"/libs/library-2.1.1.apklib -d "$T"/apklib
# pin every id of the committed R.java (styleables left out)
awk '/static final class/ {t=$5} /public static final int [A-Za-z_0-9]+ = 0x7f/ {print "com.talvalin:" t "/" $5 " = " $7}' \
  src/main/java/com/talvalin/R.java | tr -d ';' > "$T"/stable-ids.txt
aapt2 compile --dir "$T"/apklib/res -o "$T"/res-zips/ptr.zip
aapt2 compile --dir "$T"/aar/library-1.1.5/res -o "$T"/res-zips/slider.zip
inputs=("$T"/res-zips/ptr.zip "$T"/res-zips/slider.zip)
if [ -d src/main/res ]; then
  aapt2 compile --dir src/main/res -o "$T"/res-zips/app.zip
  inputs+=(-R "$T"/res-zips/app.zip)
fi
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  -o "$T"/resources.ap_ "${inputs[@]}" --auto-add-overlay --java "$T/generated-sources/aapt" \
  --extra-packages com.handmark.pulltorefresh.library:com.daimajia.slider.library --stable-ids "$T"/stable-ids.txt
rm -f "$T/generated-sources/aapt/com/talvalin/R.java"
