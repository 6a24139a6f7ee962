#!/bin/sh
# Dev-time only: recompute the flat AndroidX closure ("android-lock" block of pom.xml) after changing a root.
# Needs python3 and mvn; REPO= the local Maven repository to read/fill (default ~/.m2/repository).
set -e
cd "$(dirname "$0")/.."
MAIN=androidx.appcompat:appcompat:1.8.0,com.google.android.material:material:1.14.0,androidx.core:core-ktx:1.19.1
MAIN=$MAIN,androidx.recyclerview:recyclerview:1.4.0,androidx.viewpager2:viewpager2:1.1.0
MAIN=$MAIN,androidx.constraintlayout:constraintlayout:2.2.2,androidx.activity:activity-compose:1.13.0
MAIN=$MAIN,androidx.fragment:fragment:1.9.1,androidx.navigation:navigation-fragment:2.10.0
MAIN=$MAIN,androidx.lifecycle:lifecycle-runtime:2.11.1,androidx.lifecycle:lifecycle-viewmodel:2.11.1
MAIN=$MAIN,androidx.lifecycle:lifecycle-livedata:2.11.1,androidx.coordinatorlayout:coordinatorlayout:1.3.0
MAIN=$MAIN,androidx.compose.ui:ui:1.13.0,androidx.compose.foundation:foundation:1.13.0
MAIN=$MAIN,androidx.compose.runtime:runtime:1.13.0,androidx.compose.material3:material3:1.5.0
MAIN=$MAIN,androidx.compose.animation:animation:1.13.0,androidx.compose.runtime:runtime-livedata:1.13.0
MAIN=$MAIN,androidx.compose.material:material-icons-core:1.7.8
MAIN=$MAIN,androidx.room:room-runtime:2.6.1,androidx.datastore:datastore-preferences:1.1.1
MAIN=$MAIN,androidx.databinding:viewbinding:9.0.0,androidx.databinding:databinding-runtime:9.0.0
MAIN=$MAIN,com.google.android.flexbox:flexbox:3.0.0,com.google.android.gms:play-services-location:21.3.0
MAIN=$MAIN,org.jetbrains.kotlinx:kotlinx-coroutines-android:1.9.0,org.jetbrains.kotlin:kotlin-stdlib:2.4.21
MAIN=$MAIN,org.jetbrains:annotations:23.0.0
TEST=androidx.compose.ui:ui-test-junit4:1.13.0,androidx.compose.ui:ui-test-manifest:1.13.0,androidx.test:monitor:1.8.0
mkdir -p target
SKIP=junit:junit,org.hamcrest:hamcrest-core,org.hamcrest:hamcrest-library,org.jetbrains.kotlin:kotlin-parcelize-runtime,org.jetbrains.kotlin:kotlin-stdlib-jdk7,org.jetbrains.kotlin:kotlin-stdlib-jdk8 \
  python3 build-tools/lockgen.py "$MAIN" "$TEST" > target/android-lock.txt
python3 - <<'PY'
p = open('pom.xml').read()
a = p.index('\n', p.index('highest version wins). -->')) + 1
b = p.index('    <!-- END android-lock -->')
open('pom.xml', 'w').write(p[:a] + open('target/android-lock.txt').read() + p[b:])
PY
echo "android-lock: $(grep -c . target/android-lock.txt) dependencies"
