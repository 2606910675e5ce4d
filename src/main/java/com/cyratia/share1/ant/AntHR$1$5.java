package com.cyratia.share1.ant;

import app.plugin.l_2;

class AntHR$1$5 implements l_2 {
    AntHR$1 parent;
}
