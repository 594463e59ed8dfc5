#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs and the PullToRefresh apklib that Maven fetched,
# puts the AARs' classes beside the app's in target/classes (as an APK holds its libraries' classes;
# androidx.test's monitor stays apart, for tests only), then runs Debian's aapt over the app's
# resources and those of each library: R with constant ids for the app, for the other R packages the
# code imports and for each library, and the resource table (target/app.ap_) that Robolectric loads.
set -e
aar=$1 gen=$2 framework=$3 target=$4
res=(-S src/main/res)
packages=com.lannoza.bmy.base.library:com.lannoza.bmy.library:com.pridalia.tryin.library:com.renrorel.consult.activity
mkdir -p "$gen" "$target/classes"
for zip in "$aar"/*.zip; do
  dir=${zip%.zip}
  [ -d "$dir" ] || unzip -qo "$zip" -d "$dir"
  if [ -f "$dir/classes.jar" ] && [ "$(basename "$dir")" != monitor ]; then
    unzip -qn "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J "$gen" -F "$target/app.ap_" --extra-packages "$packages"
