<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- vserver-get-iter: vserverInfo=<vserver>:<root volume aggregate> for the data vservers -->
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/vserver-info[vserver-type = 'data']">
<xsl:text>vserverInfo=</xsl:text><xsl:value-of select="vserver-name"/>:<xsl:value-of select="root-volume-aggregate"/>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
