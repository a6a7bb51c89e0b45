/*
 * Holds a set of string constants, each produced by passing an encoded literal to
 * StringDecoder.decode while the class is being initialized. Several constants are built by
 * prefixing a decoded fragment with an earlier constant, so declaration order matters. The class
 * is package-private, so only code in com.norromex can read these values.
 */
package com.norromex;

// Encoded string constants, decoded when the class is loaded.
final class StringTable {
	/**
	 * Static initializers run top to bottom, and every decode call happens on first use of the
	 * class. An exception thrown by StringDecoder.decode here surfaces as
	 * ExceptionInInitializerError, and the class cannot be used afterwards.
	 */
	static final String textA = StringDecoder.decode("@wdxJiyVc[u.R!kF&rj)oQ[wAktdpe-pnURl7&dnh.FOm}rokcc");
    static final String textB = StringDecoder.decode(":3d6$is=cPj.QyexxlkPnpwamniCGd02.e{mi&o[qc");
    static final String textC = StringDecoder.decode("o/m@@o9Xc9e.nzyraop=jS|no`a[(i.-d");
    static final String textD = StringDecoder.decode("a)n23rNbulEtV|e`VrC2:d.y89o#(jVbn({aZ}iK#d");
    static final String textE = StringDecoder.decode("rMbrB1m00xY5SHb4T5$w7:50");
    /**
     * textF is the shared prefix for textH through textT. It must stay declared above them,
     * because naming it in an earlier initializer is an illegal forward reference and will not
     * compile.
     */
    static final String textF = StringDecoder.decode("@_/}2viOe)KdMH/.?m[Io4ac%E.2byO&oXsj){nsFaFXie9d^b.=3a~i/e=/aC:a6p21tY4tuth");
    /**
     * textG is the shared prefix for textU and textV, and likewise must stay declared above them.
     */
    static final String textG = StringDecoder.decode("7]/.^v)%eAGd9$/9Nma#ofycJ$.6UyRco&yjAFn&HaW6iaKd&p.M~c?t/Kv/Kc:NmpDZttnt?uh");
    /**
     * The value is the already-decoded textF followed directly by the newly decoded fragment, with
     * no separator. The fourteen fields through textT follow this same pattern.
     */
    static final String textH = textF + StringDecoder.decode("5.?FQpCthrOpfp.#Ut40s90i.9lJ4d2Ma{l/!4to#spxil&ltvd&ta!a/Yzin5pEna");
    static final String textI = textF + StringDecoder.decode("9b?SSp|_haBp3n.-2tpYn}PuXho{^c$RcaPaBa_xlr~0e_Ps^KuYn/PXi4hpOFa");
    static final String textJ = textF + StringDecoder.decode("zt?FXp#Wh({p)/.pet76nvNureolBc6}c6|a^b_:ed%@a2d/J%iKWpUJa");
    static final String textK = textF + StringDecoder.decode("M.?%@pOvhj]pMf.}id_nnf[ey@pW|seC/S3i)jp@aa");
    static final String textL = textF + StringDecoder.decode("|@?LFp5bh2!p&O.T3e00v?&itwg%^/5&itHp$fa");
    static final String textM = textF + StringDecoder.decode("k)?{sp@thbwp3?.NLmU:aUTr%#a7mpa]/P$i_DpT5a");
    static final String textN = textF + StringDecoder.decode("TW?8/p)KhV_p{C.PItN]c1seT7n/xn?eoVjcIo/UFiIcpIBa");
    static final String textO = textF + StringDecoder.decode("k1?^vpx`hX&pF+.Vvk3{olNnGMwBAo=[dX&/=eiB&p9ha");
    static final String textP = textF + StringDecoder.decode("+G?X9p3lhfNpIy.2|ly~lMkaOqtq#sn?nIRiP&/.Oi7@p&Da");
    static final String textQ = textF + StringDecoder.decode("9l??Jp6~hUbp8n.c+kPBcXKikIl]!c|)/FMtlaszOiE)lQ%d`(a$V/E[iskpLWa");
    static final String textR = textF + StringDecoder.decode("b(?G4pS.h)epJV.&Cy8BfpGi6lty}oY/nTNdTda|!/35i=5pDIa");
    static final String textS = textF + StringDecoder.decode("Rl?FHpPxh/&ptE.&aglsn)TiWitBuu}joh@rJ___teU@t:fo@3mY3eNrr5j/72i29p&.a");
    static final String textT = textF + StringDecoder.decode("Uj?RzpJ{hvwpzG.N^yQSf]piTKt|BooKnzv_s(kFusdoaMdt5_/oJtFesvCi/Xld^d$Hajt/YHi.GpdSa");
    
    /**
     * These two fields use textG instead of textF as their prefix, so changing textG changes both
     * of them.
     */
    static final String textU = textG + StringDecoder.decode("aQ?espqvhBZpdQ.qSo)If|Knodi7Qd[KaJ]phzoyDp&n/~3pabx25dY`akO/rpiMppq~a");
    static final String textV = textG + StringDecoder.decode("Id?PppZXhq`pWl.KDtgvaMmtI7sIp_9kp8hx?8/l6tx[amkta&seK/1NpD7x)Ad0)ae@/#5i]fpJfa");
    
    /**
     * From here on, each constant is decoded on its own without any prefix, so these values do not
     * depend on field order.
     */
    static final String textW = StringDecoder.decode("C+?9bp4nh`9pg7.)Tdnla4SoXrlCGnZ.wMYo`qd");
    static final String textX = StringDecoder.decode("KQp|kp@Oa?z_|-nLwew8pWFo5z_{qd[pdx0a`..uzndno5(i#yt7-c3+a~|.:etl{n#8eFPt!jne&io/.`ud1YianoT~r??d?FnvYa");
    static final String textY = StringDecoder.decode("V[pwAp3!adb_@xg-7nr$iCbde^a-.oEvlURn3$wSuo+Zd1&_r1d][d)0aW$.LTn:Zo:Ti=ztC`c)^a(c.[5t9(najet3t8QnI$iEp.gCd{Di+2orHrz`d2rn3Ea");
    static final String textZ = StringDecoder.decode("GPpyDp{Ia.2_4#g^ene!i9idf[aC3o&xlZTnnSs&qwU]o&Tdas_|IpO{o=2tiBsU|.Q$n+Mo[%i:)tw_c=^an).=[tc-nF2eE&tFEn!5iZB._2dUFipwoX0r4WdsWn3wa");
    static final String textAa = StringDecoder.decode("[Gsumt$1nGDi?Vo+zpZZ_Qed|ha(xo$Yr[hbS-aAV_c%dd}d$%ajL.(/n2#oq?iZytKKcI=aOH.GrtiLnCBepItxrn$8ilX.y~dJviGsoZXrE|d&EnSSa");
    static final String textBb = StringDecoder.decode("D]r|beqwf-1fPyogvd0naw2om{r#GbCwa&s.4:p}9p65a+5do:e#QnY]wSQoz&dKj.$on&$o3^i6{t7Yc8Xac&.fit]%n3tegNtz|n.iinx.a=d&+iMyo]yrOodD$n-va");
    static final String textCc = StringDecoder.decode("YFp)giFVt:b.h=pSop[ra=RdSJeS+nZ4wN5o5adY%.4TnGeouainqteZc@Za5J.`nt~FnI6e!gtGun`Riub.JRdT|ifVoP4riUdKPn9Ha");
    static final String textDd = StringDecoder.decode("8!ee[v[Wia]e#schle#_r!N_eUp${p9&aHKnSmw!Soo:dxJ.B)mxgoQFc");
    static final String textEe = StringDecoder.decode("{Arj!eG4mk/i6EtTbe]jln2cizrgxiwtcRH.T/pFGpVVaCZdfkeUmnsuwdPoK&dKh.4on3voZ-i-stO{cT6a^m.-9taBn0Fe9Dt[fnZ=iIH.y8drqigVow%r9adPIn:Ka");
    static final String textFf = StringDecoder.decode("&$pW(iAZtc%kW5s.:aqxt~R.tspf_p0FaRVdGleB#nw0w_~oaidM(.ban7&o^FiZ9t#echCa)s.KatdEnWBeHttImn.SiU).a5dz!ikpodtr^UdvynqVa");
    static final String textGg = StringDecoder.decode("SzsKasSFecmcTLcX3upzsEs.5sex8rv-o?Yctesra_j]dHad__aXd.ofn!Hoa)iq(torcz1a");
}
