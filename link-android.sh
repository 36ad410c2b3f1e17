#!/usr/bin/env bash
# Run by Maven in target/: Maven knows no AARs, so this unpacks their classes into the class folders,
# links their resources and the app's with Debian's aapt2 into resources.apk and compiles the R classes.
set -eu
rm -rf aar flat r && mkdir -p aar flat r classes test-classes
packages=() flats=()
for file in aars/*/*.aar; do
  name=$(basename "$file" .aar)
  dir=aar/$name
  unzip -qo "$file" -d "$dir"
  case $file in aars/test/*) out=test-classes ;; *) out=classes ;; esac
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$out"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o "flat/$name.zip"
    flats+=(-R "flat/$name.zip")
  fi
done
aapt2 compile --dir ../src/main/res -o flat/app.zip
aapt2 link --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  --manifest ../src/main/AndroidManifest.xml --java r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  "${flats[@]}" -R flat/app.zip -o resources.apk
javac -nowarn -d classes $(find r -name R.java)
